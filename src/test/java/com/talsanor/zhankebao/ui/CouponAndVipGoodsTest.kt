/*
 * Robolectric tests of the coupon list and the VIP goods list, both for the user signed in by
 * setUp. Coupons are checked tab by tab. A usable coupon on the first tab opens
 * UserCouponsGoodsListUI with its goods ids, while the later tabs show other coupons without a use
 * button. The VIP list holds one item, and tapping it opens CommodityDetailsUI with that goods id.
 */
package com.talsanor.zhankebao.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CouponAndVipGoodsTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun firstRow(list: RecyclerView): View {
        // Waits for a bound row, since the list fills after an asynchronous load.
        waitUntil { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun couponsByTabAndAUsableOneOpensItsGoods() {
        val ui = launch(CouponUi::class.java) { CouponUi.start(it) }
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { visibleTexts(list).contains("水果专享券") }
        // The first tab shows only its own coupons, so a coupon from another tab must be absent.
        assertFalse(visibleTexts(list).contains("新人券"))
        firstRow(list.swipeRecyclerView).findViewById<View>(R.id.btnUse).performClick()
        val goods = shadowOf(ui).nextStartedActivity
        assertEquals(UserCouponsGoodsListUI::class.java.name, goods.component?.className)
        // The ID extra joins the coupon's goods ids with commas.
        assertEquals("y1,y2", goods.getStringExtra("ID"))

        // Selecting another tab reloads the same list, so the test waits for that tab's coupon
        // text.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { visibleTexts(list).contains("新人券") }
        assertEquals(View.GONE, firstRow(list.swipeRecyclerView).findViewById<View>(R.id.btnUse).visibility)
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { visibleTexts(list).contains("周末券") }
    }

    @Test
    fun vipGoodsListTheUpgradeGoodsAndOpenTheirDetails() {
        val ui = launch(VipGoodsUi::class.java) { VipGoodsUi.start(it) }
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { visibleTexts(list).contains("VIP 礼包 精选好物") }
        // Exactly one VIP item is listed, and it is the row tapped next.
        assertEquals(1, list.swipeRecyclerView.adapter!!.itemCount)
        firstRow(list.swipeRecyclerView).performClick()
        val details = shadowOf(ui).nextStartedActivity
        assertEquals(CommodityDetailsUI::class.java.name, details.component?.className)
        assertEquals("y5", details.getStringExtra("ID"))
    }
}
