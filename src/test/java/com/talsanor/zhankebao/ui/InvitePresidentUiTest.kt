/*
 * Tests the invite screen with three callers: an account with rewards and invited friends, an
 * account with none, and a signed-out visitor. setUp only resets the backend. Each test therefore
 * decides whether, and as whom, to sign in before open() starts the screen. The screen shows
 * reward figures, notices and a list of friends. It links to a rules page and copies the user's
 * own invite link.
 */
package com.talsanor.zhankebao.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.base.library.ui.WebUI
import com.selnotro.zhankebao.R
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InvitePresidentUiTest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    /** Opened as CommunityManagerUI and the member home open it. */
    private fun open() = launch(InvitePresidentUi::class.java) { it.startActivity(Intent(it, InvitePresidentUi::class.java)) }

    @Test
    fun showsRewardsNoticesAndInvitedFriends() {
        TestBackend.signIn("13800000001")
        val ui = open()
        val list = ui.findViewById<View>(R.id.pullView)
        // Waits until a friend's name, a reward figure and a notice are all visible. Only then is
        // the single snapshot below taken.
        waitUntil { visibleTexts(ui.window.decorView).containsAll(listOf("阿杰", "100.00", "柚子小铺 获得邀请奖励100.00元")) }
        val texts = visibleTexts(ui.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("100.00", "20.00", "阿杰", "好物 0", "动态 2", "求助 1")))
        assertTrue(texts.contains("好友使用您分享的链接成为VIP会员，您可以获得100.00元现金，好友也可获得20.00元。"))
        assertTrue(texts.contains("柚子小铺 获得邀请奖励100.00元"))
        assertEquals(View.GONE, ui.findViewById<View>(R.id.notDataLayout).visibility)
        // Scrolling to position 2 brings later rows into view. A friend further down is bound only
        // once it is on screen.
        ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.scrollToPosition(2)
        // The search is limited to the list view, so the name can't match text elsewhere on the
        // screen.
        waitUntil { visibleTexts(list).contains("小芳") }

        ui.findViewById<View>(R.id.btnGuiZe).performClick()
        // The rules open in the web screen; only the class is checked, not the address.
        val rules = shadowOf(ui).nextStartedActivity
        assertEquals(WebUI::class.java.name, rules.component?.className)
    }

    @Test
    fun noInvitedFriendShowsTheEmptyBlock() {
        TestBackend.signIn("13800000003")
        val ui = open()
        waitUntil { ui.findViewById<View>(R.id.notDataLayout).visibility == View.VISIBLE }
    }

    @Test
    fun inviteSharesOwnLinkAndNeedsLogin() {
        // No sign-in has happened yet, so this screen runs logged out.
        val loggedOut = open()
        loggedOut.findViewById<TextView>(R.id.btnInvite).performClick()
        // Without a user, the invite button opens login instead of copying a link.
        assertEquals(LoginUI::class.java.name, startedFrom(loggedOut))

        // Signing in only affects screens opened afterwards, so a second screen is opened for the
        // logged-in case.
        TestBackend.signIn("13800000001")
        val ui = open()
        ui.findViewById<TextView>(R.id.btnInvite).performClick()
        waitUntil { latestToast() == "链接已复制" }
        val clipboard = ui.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link ends with the president type and this account's code, u1.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/invite?type=president&code=u1"))
    }
}
