/*
 * Tests for the profile screens of signed-in user u1: editing the nickname and avatar, the team
 * list by tab, the store figures and the invite link. The profile test checks a save in three
 * places: YouMiApplication.loginData, the user stored in TestBackend, and a UserInfoEvent on the
 * default EventBus. It catches that event through the Events subscriber, which is registered only
 * while saving.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.imagepicker.ImagePickerUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfilePagesTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    /**
     * EventBus subscriber that keeps every UserInfoEvent posted while it is registered, so the
     * test can require exactly one.
     */
    class Events {
        val got = mutableListOf<UserInfoEvent>()

        @Subscribe
        fun on(event: UserInfoEvent) {
            got.add(event)
        }
    }

    @Test
    fun profileSavesAvatarAndNicknameAndUpdatesTheUser() {
        val ui = launch(PersonalUi::class.java) { PersonalUi.start(it) }
        val nickname = ui.findViewById<EditText>(R.id.etNickname)
        assertEquals("柚子小铺", nickname.text.toString())
        // A nickname made only of a space counts as missing, and the save is refused with the
        // prompt toast.
        nickname.setText(" ")
        ui.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("请输入昵称", latestToast())

        ui.findViewById<View>(R.id.ivAvatar).performClick()
        // The avatar tap starts ImagePickerUI for a result. The test answers that request itself
        // with RESULT_OK and a selectItems list holding one temp-file path.
        val pick = shadowOf(ui).nextStartedActivityForResult
        assertEquals(ImagePickerUI::class.java.name, pick.intent.component?.className)
        val picture = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(7, 8)) }
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))
        // Waits until a file under Avatar/ is on the server and the loading dialog is not showing,
        // so the save below does not overlap the upload.
        waitUntil { TestBackend.server.files.keys.any { it.startsWith("Avatar/") } && ui.showLoadingDialog?.isShowing != true }

        // Registered after the upload so that single() counts only the event from this save. The
        // finally block unregisters it, so a failed assertion does not leave it on the default
        // bus.
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            nickname.setText("柚子新铺")
            ui.findViewById<View>(R.id.btnSave).performClick()
            waitUntil { ui.isFinishing }
            assertEquals("保存成功", latestToast())
            val user = YouMiApplication.loginData!!
            assertEquals("柚子新铺", user.nickname)
            // headimgUrl must point into /files/Avatar/, where the upload was stored, and the id
            // must stay u1.
            assertTrue(user.headimgUrl!!.contains("/files/Avatar/"))
            assertEquals("u1", user.id)
            assertTrue(events.got.single().isUpdate)
            assertEquals("柚子新铺", TestBackend.server.user("u1")!!.get("nickname").asString)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun teamListsDirectAndIndirectMembersByTab() {
        // Tab 0 lists the direct members. Phones are masked, so 13800000002 shows as 138****0002.
        val ui = launch(SubordinateUi::class.java) { SubordinateUi.start(it, 0) }
        val list = ui.findViewById<View>(R.id.pullView)
        waitUntil { visibleTexts(list).containsAll(listOf("阿杰", "小芳")) }
        assertTrue(visibleTexts(list).containsAll(listOf("138****0002", "普通会员")))
        assertFalse(visibleTexts(list).contains("老王"))
        // Selecting tab 1 reloads the list with the other members, so 老王 appears and 阿杰 is gone.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { visibleTexts(list).contains("老王") }
        assertFalse(visibleTexts(list).contains("阿杰"))
    }

    @Test
    fun storeDataShowsOwnOrderIncomeAndTeamSize() {
        val ui = launch(StoreDataUi::class.java) { StoreDataUi.start(it) }
        // A non-empty tvTeam is taken as the sign that the figures have loaded. text is a local
        // helper for reading a TextView by id.
        waitUntil { ui.findViewById<TextView>(R.id.tvTeam).text.isNotEmpty() }
        fun text(id: Int) = ui.findViewById<TextView>(id).text.toString()
        // The expected values are, in order: today's orders and income, total orders and income,
        // then team size, as the backend data for u1 yields them.
        assertEquals(listOf("2", "8.80", "4", "28.80", "3"),
            listOf(text(R.id.tvTodayOrder), text(R.id.tvTodayIncome), text(R.id.tvTotalOrder), text(R.id.tvTotalIncome), text(R.id.tvTeam)))
    }

    @Test
    fun inviteFriendsCopiesOwnLink() {
        // Started by a plain Intent, since this test calls no start helper.
        val ui = launch(InviteFriendsUi::class.java) { it.startActivity(Intent(it, InviteFriendsUi::class.java)) }
        assertEquals("我的邀请码：u1", ui.findViewById<TextView>(R.id.tvCode).text.toString())
        ui.findViewById<View>(R.id.btnInvite).performClick()
        waitUntil { latestToast() == "链接已复制" }
        val clipboard = ui.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the end of the link is checked, so any host passes. The code parameter is the user
        // id u1.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/invite?type=friend&code=u1"))
    }
}
