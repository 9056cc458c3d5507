/*
 * Checks a user's page as seen by someone else and by its owner, and the collection fragments,
 * under Robolectric against TestBackend, signed in as the same account before every test. open
 * launches the page while holding TestBackend.server's monitor, so the pager lays out before any
 * answer lands. Tests then wait on visible texts and check TestBackend's rows directly, so each
 * result is proved on the server and not only on screen.
 */
package com.talsanor.zhankebao.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.fragment.CollectFm
import com.talsanor.zhankebao.fragment.CollectShopFm
import io.rong.imkit.RongIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserPagesTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    /**
     * True once collections holds a row of type "2" whose target is u2. It does not check which
     * user the row belongs to.
     */
    private fun follows() = TestBackend.server.rows("collections").any { it.get("type").asString == "2" && it.get("targetId").asString == "u2" }

    /** Opens [userId]'s page with the stand-in's answers held until the pager has laid out its pages, as a network's delay would. */
    private fun open(userId: String) = synchronized(TestBackend.server) {
        // The main looper runs for 100 ms before the lock is released, because both steps happen
        // inside the synchronized block.
        launch(UserDetailsUi::class.java) { UserDetailsUi.start(it, userId) }
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    /**
     * Reads the text in the tab's custom view; a tab without a custom view fails here with a
     * NullPointerException.
     */
    private fun tab(ui: UserDetailsUi, index: Int) =
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.customView!!.findViewById<TextView>(R.id.tvTab).text.toString()

    /** The views with [id] under [view] that show. */
    private fun shown(view: View, id: Int): List<View> = when {
        // A hidden view hides its whole subtree, so views under a GONE or INVISIBLE parent are not
        // returned.
        view.visibility != View.VISIBLE -> emptyList()
        // A matching view is returned without searching its own children.
        view.id == id -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun anotherUsersPageShowsCountsFollowsChatsAndListsWithoutMenus() {
        // Giving g1 a photo makes its row use the picture cell type checked below.
        TestBackend.server.rows("goods").single { it.get("id").asString == "g1" }.addProperty("photos", "http://localhost/files/bike.jpg")
        val ui = open("u2")
        // load_view turns GONE once the page's data has arrived.
        waitUntil { ui.findViewById<View>(R.id.load_view).visibility == View.GONE }
        // Each tab title ends with u2's count for that tab, taken from TestBackend's rows.
        assertEquals(listOf("宝贝2", "动态2", "打听求助1"), (0..2).map { tab(ui, it) })
        val pager = ui.findViewById<View>(R.id.viewPager)
        waitUntil { "九成新自行车" in visibleTexts(pager) }
        val goods = pager.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        val bike = (0 until goods.childCount).map { goods.getChildAt(it) }.first { "九成新自行车" in visibleTexts(it) }
        assertEquals(1, goods.getChildViewHolder(bike).itemViewType) // the cell with the picture
        // Another user's goods show no visible ivShop menu.
        assertEquals(emptyList<View>(), shown(bike, R.id.ivShop))

        ui.findViewById<View>(R.id.btnCollect).performClick()
        // Waits for both the server row and the button text, since either can come first.
        waitUntil { follows() && ui.findViewById<TextView>(R.id.tvFoll).text == "已关注" }
        ui.findViewById<View>(R.id.btnService).performClick()
        assertEquals("u2", RongIM.chats.last())

        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { "周末去爬山" in visibleTexts(pager) }
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { "附近哪里修电脑？" in visibleTexts(pager) }
    }

    @Test
    fun ownPageOffersTheMenuThatDeletesAPost() {
        val ui = open("u1")
        waitUntil { ui.findViewById<View>(R.id.load_view).visibility == View.GONE }
        val pager = ui.findViewById<View>(R.id.viewPager)
        waitUntil { "夏季水果礼盒" in visibleTexts(pager) }
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { "店里上新了" in visibleTexts(pager) }
        // Searches the pager's pages for the one showing the post, so the menu found belongs to
        // that card.
        val card = ui.findViewById<ViewPager>(R.id.viewPager)
            .let { vp -> (0 until vp.childCount).map { vp.getChildAt(it) }.first { "店里上新了" in visibleTexts(it) } }
        val menu = card.findViewById<View>(R.id.ivShop)
        assertEquals(View.VISIBLE, menu.visibility)
        menu.performClick()
        // The delete item lives in the latest popup window that the menu tap opened.
        shadowOf(ui.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_del).performClick()
        waitUntil { "店里上新了" !in visibleTexts(pager) }
        // Post p3 must be gone from the server, not only from the list.
        assertFalse(TestBackend.server.rows("posts").any { it.get("id").asString == "p3" })
    }

    @Test
    fun collectionsListCollectedGoodsThatOpenTheirDetailsAndShops() {
        // Adds two collection rows for u1, of types "3" and "4", targeting g1 and m1.
        for ((type, id) in listOf("3" to "g1", "4" to "m1")) TestBackend.server.table("collections").add(JsonObject().apply {
            addProperty("userId", "u1"); addProperty("type", type); addProperty("targetId", id); addProperty("createTime", "1")
        })
        // The fragment is hosted in a bare FragmentActivity, with no pager to select it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = CollectFm()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fm).commitNow()
        val root = host.findViewById<View>(android.R.id.content)
        // The fragment's views must be inflated before onSelect and refresh are called.
        waitUntil { root.findViewById<View>(R.id.pullView) != null }
        // With no pager, the test selects the first page and refreshes by hand to start the load.
        fm.onSelect(0)
        fm.refresh()
        waitUntil { "九成新自行车" in visibleTexts(root) }
        // Only the collected goods show: 夏季水果礼盒 has no collection row for u1.
        assertFalse("夏季水果礼盒" in visibleTexts(root))
        (root.findViewById<View>(R.id.ivImage).parent as View).performClick()
        // Tapping the picture's parent opens the goods details screen.
        assertEquals(ReleaseCommodityDetailsUI::class.java.name, startedFrom(host))

        // Replacing the fragment in the same container keeps root, so the shop list is read under
        // the same view.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, CollectShopFm()).commitNow()
        waitUntil { "柚米自营旗舰店" in visibleTexts(root) }
    }
}
