/*
 * Tests of the seller's side of orders as u1: the sold-orders list by status tab, face-to-face
 * shipping, refund and return handling, and the sold-order detail page. The helpers wrap repeated
 * steps: tab picks a status tab, pick chooses from a shown pick list, confirm presses btnConfirm
 * in the latest dialog, and rows waits for a list to hold a set number of rows. Between steps the
 * tests edit TestBackend rows directly to move an order or after-sale record on. They then check
 * the status values stored on the server.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout
import io.rong.imkit.RongIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Selects the status tab [text] of the sold orders. */
internal fun MySellOrderUi.tab(text: String) {
    // Scrolls the tab strip to position 5 so the later tabs get laid out. It then waits until a
    // child shows exactly [text] and clicks the first such child.
    val tabs = findViewById<RecyclerView>(R.id.tabRecycler)
    tabs.scrollToPosition(5)
    waitUntil { (0 until tabs.childCount).any { visibleTexts(tabs.getChildAt(it)) == listOf(text) } }
    (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { visibleTexts(it) == listOf(text) }.performClick()
}

@RunWith(RobolectricTestRunner::class)
class SellOrdersTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads one order's status string; single throws unless exactly one orders row has the id.
     */
    private fun status(orderId: String) = TestBackend.server.rows("orders").single { it.get("id").asString == orderId }.get("status").asString

    /** Picks [text] in the pick list that is showing. */
    private fun pick(text: String) {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The pick list is the first child of the dialog's content view. Each of its children must
        // be a TextView, or the cast throws.
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == text }.performClick()
    }

    private fun confirm() {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
    }

    /** The list [id] of [ui] once it holds [count] rows. */
    private fun rows(ui: Activity, id: Int, count: Int): RecyclerView {
        val list = ui.findViewById<PullRecyclerView>(id).swipeRecyclerView
        // Waits for both the adapter count and at least one laid-out child, so getChildAt(0)
        // returns a row afterwards.
        waitUntil { list.adapter?.itemCount == count && list.childCount > 0 }
        return list
    }

    @Test
    fun sellerSeesSoldOrdersByStatusAndShipsFaceToFace() {
        val ui = launch(MySellOrderUi::class.java) { MySellOrderUi.start(it) }
        // The default tab lists 4 orders. The next tab narrows them to one row, which is o13,
        // judging by the status check below.
        rows(ui, R.id.pullView, 4)
        ui.tab("待发货")
        val paid = rows(ui, R.id.pullView, 1)
        val first = paid.getChildAt(0)
        assertTrue(visibleTexts(first).containsAll(listOf("柚子小铺", "夏季水果礼盒", "去发货", "联系买家")))
        first.findViewById<View>(R.id.Selfbtn1).performClick()
        pick("当面交易")
        confirm()
        // Face-to-face shipping sets o13's status to 5. The order then leaves this tab, so the
        // list empties.
        waitUntil { latestToast() == "发货成功" }
        assertEquals("5", status("o13"))
        waitUntil { ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.adapter?.itemCount == 0 }
    }

    @Test
    fun returnsTabRefundsARefundAndSendsAReturnToTheAudit() {
        val ui = launch(MySellOrderUi::class.java) { MySellOrderUi.start(it) }
        ui.tab("退货/退款")
        // This tab fills pullViewSale and hides pullView, with three after-sale rows.
        val list = rows(ui, R.id.pullViewSale, 3)
        assertEquals(View.GONE, ui.findViewById<View>(R.id.pullView).visibility)
        val pending = list.getChildAt(1)
        assertTrue(visibleTexts(pending).containsAll(listOf("旧款台灯", "退货退款", "去审核")))
        // btn2 is the row's action button; on the pending return it starts WriteAuditMessageUI.
        pending.findViewById<View>(R.id.btn2).performClick()
        assertEquals(WriteAuditMessageUI::class.java.name, startedFrom(ui))
        // The audit agrees to the return; the buyer sends the goods back before anything is left to do.
        TestBackend.server.rows("afterSales").single { it.get("id").asString == "a3" }.addProperty("status", "2")

        val refund = list.getChildAt(0)
        assertTrue(visibleTexts(refund).containsAll(listOf("夏季水果礼盒", "退款", "确认退款")))
        refund.findViewById<View>(R.id.btn2).performClick()
        confirm()
        waitUntil { latestToast() == "退款成功" }
        // Confirming the refund sets a4's status to 5 on the server.
        assertEquals("5", TestBackend.server.rows("afterSales").single { it.get("id").asString == "a4" }.get("status").asString)
        // After the refund the list reloads. The second row now shows a3 in status 2 and has no
        // action button.
        waitUntil { visibleTexts(list.getChildAt(1)).any { it.startsWith("待邮寄") } }
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.btn2).visibility)
    }

    @Test
    fun soldOrderDetailsShowTheOrderAndShipByForm() {
        val order = TestBackend.server.rows("orders").single { it.get("id").asString == "o13" }
        // Made just now and not yet paid.
        order.addProperty("status", "1")
        // createTime is stored as a string of seconds, not milliseconds.
        order.addProperty("createTime", "${System.currentTimeMillis() / 1000}")
        val ui = launch(SellOrderSaleDetailsUi::class.java) { SellOrderSaleDetailsUi.start(it, "o13") }
        waitUntil { ui.text(R.id.tvOrderStatus) == "等待付款" }
        // While payment is pending btnSend is INVISIBLE, so it keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, ui.findViewById<View>(R.id.btnSend).visibility)
        // The buyer pays, and a pull down shows the paid order.
        order.addProperty("status", "3")
        // After the row changes, the page is reloaded through pullRefreshing(true, true).
        ui.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).pullRefreshing(true, true)
        waitUntil { ui.text(R.id.tvOrderStatus) == "等待发货" }
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.btnSend).visibility)
        // The receiver line joins the name and the phone with two spaces.
        assertEquals("阿杰  13800000002", ui.text(R.id.tvName))
        assertEquals("ZK202401130013", ui.text(R.id.orderNum))
        assertEquals("备注：请尽快发货", ui.text(R.id.tvNotes))
        ui.findViewById<View>(R.id.btnCall).performClick()
        assertEquals("u2", RongIM.chats.last())

        ui.findViewById<View>(R.id.btnSend).performClick()
        // Choosing the tracking-number option opens SendGoodsUI instead of shipping at once.
        pick("填写物流单号")
        assertEquals(SendGoodsUI::class.java.name, startedFrom(ui))
    }
}
