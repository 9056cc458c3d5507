/*
 * Drives the small-store screens under Robolectric against TestBackend, which is reset before each
 * test so rows changed by one test don't carry into the next. Each test signs in, launches a
 * screen, waits through row and page for the list rows that TestBackend's answers fill, then taps
 * and checks a toast, the activity result or the shopGoods rows that storeGoods reads. page reads
 * the pager's current tab, so a test selects the tab it wants before calling page for it.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallStoreTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        // The nearby test sets this shared fix. Clearing it lets the retry test start with no
        // known location, which it needs in order to see the failure text.
        YouMiApplication.aMapLocation = null
    }

    /** The list of the page on show. */
    private fun page(ui: Activity): PullRecyclerView {
        // The pager's current index picks the fragment at the same index in the screen's fms list,
        // so fms is taken to hold one fragment per tab, in tab order.
        val index = ui.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem
        // Each of the three screens has its own fms field, so the screen's type picks the branch;
        // any other activity falls to the last branch and fails the cast.
        val fm = when (ui) {
            is MySmallStoreUi -> ui.fms!![index]
            is SmallStoreChooseGoodsUi -> ui.fms!![index]
            else -> (ui as SmallStoreLinkGoodsUi).fms!![index]
        }
        // The fragment must be a PullView; a null pull view fails the test here with a
        // NullPointerException.
        return (fm as com.selnotro.zhankebao.mvp.base.PullView).getPullView()!!
    }

    private fun row(list: RecyclerView, text: String): View {
        // A row matches when any of its visible texts contains text as a substring, so a longer
        // title that includes it also matches.
        val has = { row: View -> visibleTexts(row).any { text in it } }
        // Waits because rows are bound only after TestBackend answers. Only children laid out now
        // are searched, so a row scrolled out of view is never found.
        waitUntil { (0 until list.childCount).any { has(list.getChildAt(it)) } }
        // When several rows match, the first child in layout order wins.
        return (0 until list.childCount).map { list.getChildAt(it) }.first(has)
    }

    /** Lets a button's double-click guard pass. */
    private fun later() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))

    /**
     * Reads the shopGoods table straight from TestBackend and keeps the goodsId of each row whose
     * userId matches, in table order, so checks see what the store holds without going through the
     * screens.
     */
    private fun storeGoods(userId: String) =
        TestBackend.server.rows("shopGoods").filter { it.get("userId").asString == userId }.map { it.get("goodsId").asString }

    @Test
    fun theStoreShowsItsTabsAndTheOwnerTakesGoodsOut() {
        TestBackend.signIn("13800000001")
        val ui = launch(MySmallStoreUi::class.java) { MySmallStoreUi.start(it) }
        // The header name arrives with TestBackend's answer, so the test waits for it before
        // reading the list.
        waitUntil { ui.findViewById<TextView>(R.id.tvName).text == "柚子小铺" }
        row(page(ui).swipeRecyclerView, "赣南脐橙 5斤装")
        // The name, the phone and 分享 show above the search field.
        val top = { id: Int -> IntArray(2).also { ui.findViewById<View>(id).getLocationInWindow(it) }[1] }
        // Compares y positions in the window. For example, a view at y 100 with height 40 passes
        // only if btnSearch starts at y 140 or lower.
        assertTrue(listOf(R.id.tvName, R.id.tvPhone, R.id.btnShare).all { top(it) + ui.findViewById<View>(it).height <= top(R.id.btnSearch) })
        // Two "shop/goods" answers are awaited before the tab switch, so that the first tab's
        // loads have finished before the second tab's list is read.
        waitForAnswers("shop/goods", 2)

        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val card = row(page(ui).swipeRecyclerView, "夏季水果礼盒")
        // Tapping ivShop opens the card's edit bar, and btnDown sits inside it.
        card.findViewById<View>(R.id.ivShop).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.layoutEdit).visibility)
        card.findViewById<View>(R.id.btnDown).performClick()
        waitUntil { latestToast() == "已下架" }
        // The toast alone proves nothing about the server, so the shopGoods row for g3 is checked
        // as well.
        assertFalse(storeGoods("u1").contains("g3"))

        ui.findViewById<View>(R.id.btnLook).performClick()
        // btnLook must leave the store screen open.
        assertFalse(ui.isFinishing)
    }

    @Test
    fun pickedGoodsJoinTheStoreAndConfirmingNothingSendsNothing() {
        TestBackend.signIn("13800000002")
        val store = launch(MySmallStoreUi::class.java) { MySmallStoreUi.start(it) }
        waitUntil { store.findViewById<TabLayout>(R.id.tabLayout).tabCount == 4 }
        store.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        store.findViewById<View>(R.id.btnAdd).performClick()
        // Robolectric only records the started intent. Replaying it into a fresh
        // SmallStoreChooseGoodsUi gives the picker the extras that btnAdd passed.
        val intent = shadowOf(store).nextStartedActivityForResult.intent
        val ui = org.robolectric.Robolectric.buildActivity(SmallStoreChooseGoodsUi::class.java, intent).setup().get()

        ui.findViewById<View>(R.id.btnConfirm).performClick()
        // Runs any work posted by the click before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // With nothing picked, confirming keeps the picker open and adds no shopGoods row.
        assertFalse(ui.isFinishing)
        assertTrue(storeGoods("u2").isEmpty())

        waitForAnswers("shop/choose/mine", 2)
        row(page(ui).swipeRecyclerView, "九成新自行车").findViewById<View>(R.id.ivShop).performClick()
        // Picking one row updates the count shown in checkAll.
        assertEquals("已选 1 件商品", ui.findViewById<TextView>(R.id.checkAll).text.toString())
        // The first btnConfirm tap above was recent, so without this wait the double-click guard
        // would swallow the second tap.
        later()
        ui.findViewById<View>(R.id.btnConfirm).performClick()
        // Unlike the link picker, this one closes only after the server answers, so the test waits
        // for it.
        waitUntil { ui.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ui).resultCode)
        assertEquals(listOf("g1"), storeGoods("u2"))
    }

    @Test
    fun theNearbyTabListsGoodsAroundTheLocation() {
        TestBackend.signIn("13800000002")
        // Where the home screen's locating at start leaves the app.
        YouMiApplication.aMapLocation = AMapLocation(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.534
            longitude = 113.951
        }
        // The fix set above is in place before the screen starts, so the list loads around it at
        // once.
        val ui = launch(SmallStoreChooseGoodsUi::class.java) { SmallStoreChooseGoodsUi.start(it, 113, 3) }
        val list = page(ui).swipeRecyclerView
        row(list, "夏季水果礼盒")
        // visibleTexts sees only laid-out rows, so this checks what shows, not the whole result.
        assertFalse(visibleTexts(list).contains("手工编织包"))
    }

    @Test
    fun theNearbyPageLocatesFirstAndRetriesAfterAFailure() {
        TestBackend.signIn("13800000001")
        val ui = launch(SmallStoreLinkGoodsUi::class.java) { SmallStoreLinkGoodsUi.start(it) }
        waitForAnswers("shop/choose/mine", 2)
        // No fix is known: the page tells of the failure, and a retry locates again.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        // The same pull view is kept across the retry, so its status text and list can be read
        // again after the tap.
        val pull = page(ui)
        // With the shared fix cleared in setUp and no last known location, locating fails and the
        // page shows this text.
        waitUntil { pull.statusTextView.text == "加载失败，点击重试" }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's LocationManager shadow now reports this GPS location as the last known
        // one.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.534
            longitude = 113.951
        })
        // Tapping the status text retries, which locates again and this time finds the point set
        // above.
        pull.statusTextView.performClick()
        row(pull.swipeRecyclerView, "夏季水果礼盒")
    }

    @Test
    fun theLinkPickerReturnsTheChosenGoods() {
        TestBackend.signIn("13800000001")
        val ui = launch(SmallStoreLinkGoodsUi::class.java) { SmallStoreLinkGoodsUi.start(it) }
        ui.findViewById<View>(R.id.btnConfirm).performClick()
        // Confirming before any pick only shows this toast and keeps the picker open.
        waitUntil { latestToast() == "请选择关联商品" }
        waitForAnswers("shop/choose/mine", 2)
        row(page(ui).swipeRecyclerView, "夏季水果礼盒").findViewById<View>(R.id.ivShop).performClick()
        later()
        ui.findViewById<View>(R.id.btnConfirm).performClick()
        // This picker finishes at once on confirm, without waiting for the network.
        assertTrue(ui.isFinishing)
        // The result intent carries the picked goods' id under "ID".
        assertEquals("g3", shadowOf(ui).resultIntent.getStringExtra("ID"))
    }
}
