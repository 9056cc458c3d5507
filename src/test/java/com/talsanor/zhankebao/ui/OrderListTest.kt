/*
 * Tests the order menu, and the manager screen that lists orders by kind under status tabs. For
 * each kind it checks the row texts and the buttons of each row. A row's action is checked both in
 * the list and in the stored row that order() reads. The after-sale tab swaps in a second pull
 * view, pullViewSale, with its own sub-tabs and a details screen started for a result. Each test
 * signs in as the same buyer on a reset backend, and tab() ties a status tab to its expected rows.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.fragment.AfterSaleDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The order menu, the order lists of each kind with their status tabs and actions, and the after-sale sub-lists. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000002")
    }

    /**
     * A null index lets the screen open on its default tab; manager("柚社订单", 2) opens straight onto
     * tab 2.
     */
    private fun manager(title: String, index: Int? = null) =
        launch(OrderManagerUi::class.java) { OrderManagerUi.start(it, title, index) }

    private fun rows(ui: Activity, id: Int = R.id.pullView): RecyclerView = ui.findViewById<PullRecyclerView>(id).swipeRecyclerView

    /** Shows tab [tab] and waits for its [count] rows, the first showing [first]. */
    private fun tab(ui: Activity, tab: Int, count: Int, first: String): RecyclerView {
        ui.findViewById<View>(tab).performClick()
        // The item count confirms the old tab's rows are gone, and the child count that one row is
        // bound. The text check rejects a stale first row that happens to match the count.
        waitUntil { rows(ui).adapter!!.itemCount == count && rows(ui).childCount > 0 && first in visibleTexts(rows(ui).getChildAt(0)) }
        return rows(ui)
    }

    /**
     * row is a child index among the rows on screen, not an adapter position.
     */
    private fun RecyclerView.button(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id)

    private fun order(id: String) = TestBackend.server.rows("orders").first { it.get("id").asString == id }

    /**
     * Presses confirm on the latest dialog, so it must follow an action that opened a
     * confirmation.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

    @Test
    fun menuOpensOutsidePlatformAndCreditCardOrders() {
        val menu = launch(OrderUi::class.java) { OrderUi.start(it) }
        // The third menu entry opens the manager screen on the CPS orders.
        menu.findViewById<View>(R.id.order_ll_3).performClick()
        // The controller is kept so that recreate() below rebuilds this same activity.
        val screen = Robolectric.buildActivity(OrderManagerUi::class.java, shadowOf(menu).nextStartedActivity).setup()
        var ui = screen.get()
        assertEquals("CPS联盟订单", ui.findViewById<TextView>(R.id.order_title).text.toString())
        waitUntil { rows(ui).childCount == 2 }
        assertTrue(visibleTexts(rows(ui).getChildAt(0)).containsAll(listOf("淘宝", "已付款", "纯棉四件套", "付款 ¥129.00    预估收益 ¥6.45")))
        assertTrue(visibleTexts(rows(ui).getChildAt(1)).containsAll(listOf("京东", "已结算")))

        // The fourth title swaps the list for credit card orders without leaving the screen.
        ui.findViewById<View>(R.id.order_title_4).performClick()
        waitUntil { rows(ui).childCount == 2 && "招商银行" in visibleTexts(rows(ui).getChildAt(0)) }
        assertEquals("信用卡订单", ui.findViewById<TextView>(R.id.order_title).text.toString())
        assertTrue(visibleTexts(rows(ui).getChildAt(0)).containsAll(listOf("审核中", "招商银行 经典白金卡", "核卡奖励 ¥80.00")))
        assertTrue(visibleTexts(rows(ui).getChildAt(1)).containsAll(listOf("广发银行", "已核卡")))

        // Turned, the screen shows the same list once, under its own title.
        ui = screen.recreate().get()
        assertEquals(1, ui.supportFragmentManager.fragments.count { it.id == R.id.order_fl })
        assertEquals("信用卡订单", ui.findViewById<TextView>(R.id.order_title).text.toString())
    }

    @Test
    fun mallOrdersByStatusAndCancelWithAReason() {
        val ui = manager("我的订单")
        // Five orders show on the first tab before any tab is chosen.
        waitUntil { rows(ui).adapter?.itemCount == 5 }
        val unpaid = tab(ui, R.id.tv_2, 1, "草莓 2斤")
        assertTrue(visibleTexts(unpaid.getChildAt(0)).containsAll(listOf("鲜果小铺", "草莓 2斤", "立即支付", "取消订单")))

        // Selfbtn2 is the cancel button on an unpaid row, and it opens a list of reasons.
        unpaid.button(0, R.id.Selfbtn2).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("取消订单", reasons.title.toString())
        // The first reason is stored as cancelReason. The order leaves the unpaid tab with status
        // "9".
        reasons.clickOnItem(0)
        waitUntil { rows(ui).adapter!!.itemCount == 0 }
        assertEquals("订单已取消", latestToast())
        assertEquals("9", order("o2").get("status").asString)
        assertEquals("不想买了", order("o2").get("cancelReason").asString)
    }

    @Test
    fun shippedOrderIsReceivedThenOffersReviewAndBuyingAgain() {
        val ui = manager("我的订单")
        val shipped = tab(ui, R.id.tv_3, 1, "共2件")
        // A shipped row offers receipt on Selfbtn1 and tracking on Selfbtn2.
        assertEquals(listOf("确认收货", "查看物流"), listOf(R.id.Selfbtn1, R.id.Selfbtn2).map { shipped.button(0, it).text.toString() })
        shipped.button(0, R.id.Selfbtn2).performClick()
        assertEquals(LogisticsUi::class.java.name, startedFrom(ui))

        // Confirming receipt stores status "7" and removes the row from the shipped tab.
        shipped.button(0, R.id.Selfbtn1).performClick()
        confirm()
        waitUntil { rows(ui).adapter!!.itemCount == 0 }
        assertEquals("确认收货成功", latestToast())
        assertEquals("7", order("o3").get("status").asString)

        // The finished tab now holds two orders, and o3 is in the first row.
        val finished = tab(ui, R.id.tv_4, 2, "共2件")
        assertEquals("去评价", finished.button(0, R.id.Selfbtn2).text.toString())
        // Review opens the evaluation list with the order id under ID.
        finished.button(0, R.id.Selfbtn2).performClick()
        val review = shadowOf(ui).nextStartedActivity
        assertEquals(EvaluationListUi::class.java.name, review.component?.className)
        assertEquals("o3", review.getStringExtra("ID"))
        // On a finished row, Selfbtn1 buys the order again.
        finished.button(0, R.id.Selfbtn1).performClick()
        assertEquals(OrderConfirmUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun cancelledOrderLeavesTheList() {
        val ui = manager("我的订单")
        waitUntil { rows(ui).adapter?.itemCount == 5 }
        // o4, cancelled, is the fourth newest.
        val list = rows(ui)
        // The holder for position 3 exists only after the scroll has laid it out, hence the wait.
        list.scrollToPosition(3)
        waitUntil { list.findViewHolderForAdapterPosition(3) != null }
        val row = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("删除订单", row.findViewById<TextView>(R.id.Selfbtn2).text.toString())
        row.findViewById<View>(R.id.Selfbtn2).performClick()
        confirm()
        // Deleting o4 drops the list from 5 to 4 and marks the row deletedByBuyer.
        waitUntil { rows(ui).adapter!!.itemCount == 4 }
        assertEquals(true, order("o4").get("deletedByBuyer").asBoolean)
    }

    @Test
    fun afterSaleListsAskWithdrawAndShowRequests() {
        val ui = manager("我的订单")
        ui.findViewById<View>(R.id.tv_5).performClick()
        // The after-sale tab shows its rows in a second pull view.
        val sale = rows(ui, R.id.pullViewSale)
        // Lines of paid orders without a request under way: o1's oranges, o3's two and o5's nuts.
        waitUntil { sale.adapter?.itemCount == 4 }
        // btn1 on the first line asks for after-sale. The form is started for a result with type
        // "mall".
        sale.getChildAt(0).findViewById<View>(R.id.btn1).performClick()
        val ask = shadowOf(ui).nextStartedActivityForResult
        assertEquals(SaleRequestUI::class.java.name, ask.intent.component?.className)
        assertEquals("mall", ask.intent.getStringExtra("Type"))

        // The second after-sale sub-tab holds the one request under way.
        ui.findViewById<View>(R.id.tvSale2).performClick()
        waitUntil { sale.adapter!!.itemCount == 1 && sale.childCount == 1 }
        assertTrue(visibleTexts(sale.getChildAt(0)).containsAll(listOf("坚果礼盒 1kg", "服务号：SH2024010001", "仅退款")))
        // btn3 withdraws the request, which sets the stored request's status to "7" and empties
        // the sub-tab.
        sale.getChildAt(0).findViewById<View>(R.id.btn3).performClick()
        waitUntil { sale.adapter!!.itemCount == 0 }
        assertEquals("已撤销申请", latestToast())
        assertEquals("7", TestBackend.server.rows("afterSales").first().get("status").asString)
    }

    @Test
    fun requestDetailsShowTheRequestAndWithdrawIt() {
        val ui = manager("我的订单")
        ui.findViewById<View>(R.id.tv_5).performClick()
        ui.findViewById<View>(R.id.tvSale3).performClick()
        val sale = rows(ui, R.id.pullViewSale)
        waitUntil { sale.childCount == 1 && "服务号：SH2024010001" in visibleTexts(sale.getChildAt(0)) }
        // Tapping the request opens its details for a result, so the list can reload once the
        // details return.
        sale.getChildAt(0).performClick()
        val details = Robolectric.buildActivity(AfterSaleDetailsUI::class.java, shadowOf(ui).nextStartedActivityForResult.intent).setup().get()
        assertTrue(visibleTexts(details.window.decorView).containsAll(listOf("待审核", "仅退款", "坚果礼盒 1kg", "原因：商品破损", "撤销申请")))
        // Withdrawing from the details finishes them with RESULT_OK and stores status "7".
        details.findViewById<View>(R.id.btnCancel).performClick()
        waitUntil { details.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        assertEquals("7", TestBackend.server.rows("afterSales").first().get("status").asString)
    }

    @Test
    fun communityOrdersOpenOnTheAskedTabAndReachTheirActions() {
        val ui = manager("柚社订单", 2)
        waitUntil { rows(ui).adapter?.itemCount == 1 && rows(ui).childCount == 1 }
        val shipped = rows(ui)
        assertTrue(visibleTexts(shipped.getChildAt(0)).containsAll(listOf("柚子小铺", "旧款台灯", "确认收货", "查看物流")))
        // Tapping a community row opens the community details screen with the order id under ID.
        shipped.getChildAt(0).performClick()
        val details = shadowOf(ui).nextStartedActivity
        assertEquals(CommunityOrderDetailsUi::class.java.name, details.component?.className)
        assertEquals("o7", details.getStringExtra("ID"))

        val unpaid = tab(ui, R.id.tv_2, 1, "夏季水果礼盒")
        unpaid.button(0, R.id.Selfbtn2).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Item 2 is the third reason, and it is stored as o6's cancelReason.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        waitUntil { rows(ui).adapter!!.itemCount == 0 }
        assertEquals("卖家缺货", order("o6").get("cancelReason").asString)

        ui.findViewById<View>(R.id.tv_5).performClick()
        ui.findViewById<View>(R.id.tvSale2).performClick()
        val sale = rows(ui, R.id.pullViewSale)
        // a2 (agreed), then the seller's pending a3 and a4.
        waitUntil { sale.adapter?.itemCount == 3 && sale.childCount > 0 }
        // The agreed request a2 comes first, and its btn2 opens the send-goods screen with a2 as
        // ID.
        assertEquals("去寄件", sale.button(0, R.id.btn2).text.toString())
        sale.button(0, R.id.btn2).performClick()
        val send = shadowOf(ui).nextStartedActivity
        assertEquals(UserSendGoodsUI::class.java.name, send.component?.className)
        assertEquals("a2", send.getStringExtra("ID"))
    }
}
