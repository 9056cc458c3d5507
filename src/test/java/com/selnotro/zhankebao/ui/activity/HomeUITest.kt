/*
 * Exercises the launcher screen: its five-page pager, the home tab's flash sale and category tabs,
 * the error view and its retry, a tab that needs a login, the unread badge and conversation list,
 * the categories and mine tabs, logout, the centre button and back. Each test starts HomeUI
 * through start() with the launcher intent and reads the current page through page(). TestBackend
 * and the RongIM conversation list are reset before each test. Tests that need a user sign in
 * before calling start().
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.classic.common.MultipleStatusView
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.ui.fragment.HomeCommodityFm
import com.selnotro.zhankebao.waitUntil
import com.talsanor.zhankebao.ui.MoneyPackUi
import io.rong.imkit.RongIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import q.rorbin.badgeview.QBadgeView

@RunWith(RobolectricTestRunner::class)
class HomeUITest {

    @Before
    fun setUp() {
        TestBackend.reset()
        // The conversation list outlives any one test, so it is emptied to keep one test's unread
        // messages out of the next.
        RongIM.conversations.clear()
    }

    /** The launcher, as the system starts it. */
    private fun start(): HomeUI = Robolectric.buildActivity(
        HomeUI::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get().also { ui -> waitUntil { ui.findViewById<ViewPager>(R.id.viewPager).childCount == 5 } }

    /**
     * Resolves the visible page by asking the pager's adapter for the fragment at the current
     * position and taking its view; requireView throws if that fragment has no view yet.
     */
    private fun HomeUI.page(): View = (findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter)
        .getItem(findViewById<ViewPager>(R.id.viewPager).currentItem).requireView()

    @Test
    fun homeTabShowsTheFlashSaleAndTheGoodsOfACategory() {
        val ui = start()
        val tabs = ui.findViewById<TabLayout>(R.id.tabLayout)
        // The home tab's three category tabs appear only after the home data has loaded.
        waitUntil { tabs.tabCount == 3 }
        waitUntil { visibleTexts(ui.window.decorView).containsAll(listOf("12:00 场", "限时抢购")) }
        tabs.getTabAt(1)!!.select()
        val inner = ui.page().findViewById<ViewPager>(R.id.viewPager)
        waitUntil { inner.currentItem == 1 }
        val goods = (inner.adapter as FragmentPagerAdapter).getItem(1) as HomeCommodityFm
        // The food category's goods, those of its sub-categories included: 3 of them.
        waitUntil { goods.getPullView()!!.swipeRecyclerView.adapter?.itemCount == 3 }
        assertTrue(visibleTexts(goods.requireView()).contains("赣南脐橙 5斤装"))
    }

    @Test
    fun homeTabShowsTheErrorAndRetries() {
        // Removing "home" from the server state makes the home load fail; the removed value is
        // kept so it can be put back before the retry.
        val home = TestBackend.server.state.remove("home")
        val ui = start()
        val status = ui.findViewById<MultipleStatusView>(R.id.statusView)
        waitUntil { status.viewStatus == MultipleStatusView.STATUS_ERROR }
        TestBackend.server.state.add("home", home)
        // Tapping the error view's text retries the load, which now finds "home" again and builds
        // the three tabs.
        status.statusTextView.performClick()
        waitUntil { ui.findViewById<TabLayout>(R.id.tabLayout).tabCount == 3 }
    }

    @Test
    fun aGatedTabAsksForALoginOnce() {
        val ui = start()
        ui.findViewById<View>(R.id.tabMessage).performClick()
        // Without a user, the message tab opens the login screen and the pager stays on page 0;
        // the second startedFrom returning null shows that only one activity was started.
        assertEquals(LoginUI::class.java.name, startedFrom(ui))
        assertEquals(0, ui.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(null, startedFrom(ui))
    }

    @Test
    fun theBadgeCountsUnreadMessagesAndTheListReadsThem() {
        TestBackend.signIn("13800000001")
        // One conversation with 150 unread messages: 150 is over 99, so the badge must read "99+".
        RongIM.conversations.add(RongIM.Conversation("u2", "在吗", 150))
        val ui = start()
        val badge = (ui.findViewById<ViewGroup>(R.id.tabMessage)).let { tab ->
            (0 until tab.childCount).map { tab.getChildAt(it) }.filterIsInstance<QBadgeView>().single()
        }
        assertEquals("99+", badge.getBadgeText())
        ui.findViewById<View>(R.id.tabMessage).performClick()
        val list = ui.page().findViewById<RecyclerView>(R.id.rvConversation)
        waitUntil { visibleTexts(list) == listOf("u2", "在吗", "150") }
        list.getChildAt(0).performClick()
        assertEquals("u2", RongIM.chats.last())
        // Opening the chat reads the conversation, and the badge text is then cleared.
        assertEquals(null, badge.getBadgeText())
    }

    @Test
    fun categoriesTabOpensTheHomeTabOfTheCategory() {
        val ui = start()
        waitUntil { ui.findViewById<TabLayout>(R.id.tabLayout).tabCount == 3 }
        ui.findViewById<View>(R.id.tab1).performClick()
        val page = ui.page()
        waitUntil { visibleTexts(page).containsAll(listOf("食品", "家居", "水果", "橙子", "零食", "坚果")) }
        // Taps the row holding the first third-level category label inside the second-level list;
        // this must return to the home page with category tab 1 selected.
        page.findViewById<View>(R.id.rvCategory2).findViewById<TextView>(R.id.tvCategory3).let { (it.parent as View).performClick() }
        waitUntil { ui.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 1 }
        assertEquals(0, ui.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun mineTabShowsTheUserAndOpensTheWallet() {
        TestBackend.signIn("13800000002")
        val ui = start()
        ui.findViewById<View>(R.id.tab4).performClick()
        val page = ui.page()
        // A balance of "0.00" shows the mine page has loaded the second user's data.
        waitUntil { page.findViewById<TextView>(R.id.tvBalance).text.toString() == "0.00" }
        assertEquals("阿杰", page.findViewById<TextView>(R.id.tvNickName).text.toString())
        assertEquals("普通会员", page.findViewById<TextView>(R.id.tvIdentity).text.toString())
        page.findViewById<View>(R.id.meun_1).performClick()
        assertEquals(MoneyPackUi::class.java.name, startedFrom(ui))
        page.findViewById<View>(R.id.ivShopCart).performClick()
        assertEquals(ConversationListUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun aLogoutLeavesTheGatedTab() {
        TestBackend.signIn("13800000001")
        val ui = start()
        ui.findViewById<View>(R.id.tab4).performClick()
        // A location fix keeps the chosen tab.
        ui.onLocation(true, null, AMapLocation(LocationManager.GPS_PROVIDER))
        assertEquals(4, ui.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // Choosing tab4 puts the pager on page 4; clearing the login cache with
        // saveLoginCache(null, false) must send it back to page 0.
        YouMiApplication.saveLoginCache(null, false)
        assertEquals(0, ui.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun theCentreButtonPostsAndBackGoesToTheLauncher() {
        val ui = start()
        ui.findViewById<View>(R.id.ivCenter).performClick()
        assertEquals(PostLifeUI::class.java.name, startedFrom(ui))
        // Back on the launcher starts the home screen intent, and the activity is not finishing.
        ui.onBackPressed()
        assertTrue(shadowOf(ui).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(!ui.isFinishing)
    }
}
