/*
 * Signed in as the second fixture user, checks the after-sale list's first row and the cost refund
 * page. The list must hold three requests, and its first laid-out row must show shop, service
 * number, type, goods, amount, price and status. The refund page is opened with an AfterSale built
 * in the test and shows its reason. On submit it saves the new reason to the first stored
 * after-sale and returns RESULT_OK.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.AfterSale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The community orders' after-sale list and the cost refund's edit page. */
@RunWith(RobolectricTestRunner::class)
class AfterSalePagesTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000002")
    }

    @Test
    fun listShowsTheCommunityOrdersRequestsOnly() {
        val ui = launch(AftermarketListUI::class.java) { AftermarketListUI.startUI(it) }
        val rows = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // Both conditions are needed: the adapter count shows the load is done, and childCount > 0
        // ensures a row is laid out before it is read.
        waitUntil { rows.adapter?.itemCount == 3 && rows.childCount > 0 }
        assertTrue(visibleTexts(rows.getChildAt(0)).containsAll(
            listOf("柚子小铺", "服务号：SH2024010002", "退货退款", "夏季水果礼盒", "数量：1", "¥68.00", "待邮寄")))
    }

    @Test
    fun costRefundIsRewrittenAndReturnsOk() {
        val sale = AfterSale(id = "a1", code = "SH2024010001", type = "1", status = "1", style = "5",
            goodsName = "坚果礼盒 1kg", goodsPrice = "89.00", goodsAmount = "1", reason = "商品破损")
        val ui = launch(CostInvoiceUI::class.java) { CostInvoiceUI.startUI(it, sale, 141) }
        val reason = ui.findViewById<EditText>(R.id.etReason)
        // The reason field starts filled from the AfterSale passed in.
        assertEquals("商品破损", reason.text.toString())
        reason.setText("运费 12 元，附发票")
        ui.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { ui.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ui).resultCode)
        assertEquals("运费 12 元，附发票", TestBackend.server.rows("afterSales").first().get("reason").asString)
    }
}
