/*
 * Tests the order details screens against the test backend, signed in as one buyer. For a mall
 * order it covers the countdown, cancelling with a reason, deleting, paying and confirming
 * receipt. For a community order it covers buying again, an after-sale request and deletion. Each
 * action is taken through the screen and then checked twice: on screen, and in the stored order
 * row that order() reads. Payment goes through BillingService, whose answerPaid flag a test may
 * set. tearDown puts that flag back so a paid answer never reaches the next test.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.waitUntil
import com.billing.BillingService
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.PaySuccessUI
import com.talsanor.zhankebao.bean.SaleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** One mall or community order with its status, countdown and actions, and the order's after-sale entry. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000002")
    }

    @After
    fun tearDown() {
        // Refused payment is what unpaidOrderStaysUnpaidUntilTheBillingServicePays expects on its
        // first try.
        BillingService.answerPaid = false
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The row is read afresh from the server on each call, so it reflects what the screen has
     * changed since the test began.
     */
    private fun order(id: String) = TestBackend.server.rows("orders").first { it.get("id").asString == id }

    /**
     * Presses confirm on the most recent dialog, so the caller must have just opened a
     * confirmation.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

    /**
     * mall() returns only once the loading view is gone, so the first assertions see loaded data.
     */
    private fun mall(id: String) = launch(OrderDetailsUi::class.java) { OrderDetailsUi.start(it, id) }.also { ui ->
        waitUntil { ui.findViewById<View>(R.id.load_view).visibility == View.GONE }
    }

    @Test
    fun unpaidOrderCountsDownIsCancelledWithAReasonThenDeleted() {
        val ui = mall("o2")
        assertEquals("等待付款", ui.text(R.id.tvOrderStatus))
        // The countdown is computed from the current time. Depending on when the seconds tick, it
        // shows 29 or 30 minutes, and the pattern accepts both.
        assertTrue(ui.text(R.id.tvOverTime), ui.text(R.id.tvOverTime).matches(Regex("剩余：(29|30)分\\d\\d秒")))
        assertEquals("¥35.90", ui.text(R.id.tvOrderPayPrice))
        assertEquals("阿杰  13800000002", ui.text(R.id.tvName))

        scrollAndPress(ui.findViewById(R.id.btnDelect))
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Item 1 is the second cancel reason; the stored cancelReason confirms which item was
        // picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitUntil { ui.text(R.id.tvOrderStatus) == "已取消" }
        assertEquals("信息填写错误，重新下单", order("o2").get("cancelReason").asString)
        // A cancelled order no longer shows a countdown.
        assertEquals(View.GONE, ui.findViewById<View>(R.id.tvOverTime).visibility)

        // Once the order is cancelled, the refund button turns into delete.
        assertEquals("删除订单", ui.text(R.id.btnRefund))
        ui.findViewById<View>(R.id.btnRefund).performClick()
        confirm()
        waitUntil { ui.isFinishing }
        // Deleting sets deletedByBuyer on the row rather than removing it, so order() still finds
        // it.
        assertEquals(true, order("o2").get("deletedByBuyer").asBoolean)
    }

    @Test
    fun unpaidOrderStaysUnpaidUntilTheBillingServicePays() {
        val ui = mall("o2")
        assertEquals("去支付", ui.text(R.id.btnBuy))
        ui.findViewById<View>(R.id.btnBuy).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Item 0 picks the first payment method. With answerPaid false, the payment is reported
        // unfinished and the stored status stays "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { latestToast() == "支付未完成" }
        assertEquals("1", order("o2").get("status").asString)

        // With a paid answer, the same steps move the stored status to "3", show the
        // waiting-to-ship status and open the pay success screen.
        BillingService.answerPaid = true
        ui.findViewById<View>(R.id.btnBuy).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { ui.text(R.id.tvOrderStatus) == "等待发货" }
        assertEquals("3", order("o2").get("status").asString)
        assertEquals(PaySuccessUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun shippedOrderTracksIsReceivedAndAsksForAfterSale() {
        val ui = mall("o3")
        assertEquals("等待收货", ui.text(R.id.tvOrderStatus))
        // The receipt countdown reads 7 days 23 hours or 8 days 0 hours, depending on the moment
        // it is computed.
        assertTrue(ui.text(R.id.tvOverTime).matches(Regex("剩余：(7天23|8天0)小时")))
        assertEquals(2, ui.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)
        ui.findViewById<View>(R.id.blockExpress).performClick()
        assertEquals(LogisticsUi::class.java.name, startedFrom(ui))

        ui.findViewById<View>(R.id.btnRefund).performClick()
        // After-sale is started for a result and carries the order id in the ID extra.
        val ask = shadowOf(ui).nextStartedActivityForResult.intent
        assertEquals(AfterSaleUi::class.java.name, ask.component?.className)
        assertEquals("o3", ask.getStringExtra("ID"))

        assertEquals("确认收货", ui.text(R.id.btnBuy))
        ui.findViewById<View>(R.id.btnBuy).performClick()
        confirm()
        // Confirming receipt moves the stored status to "7" and turns the left button into delete.
        waitUntil { ui.text(R.id.tvOrderStatus) == "完成" }
        assertEquals("收货成功", latestToast())
        assertEquals("7", order("o3").get("status").asString)
        assertEquals("删除订单", ui.text(R.id.btnDelect))
    }

    @Test
    fun communityOrderAsksForAfterSaleOfOneLineThenIsDeleted() {
        // Order o8 is already finished, so its buttons offer after-sale and delete.
        val ui = launch(CommunityOrderDetailsUi::class.java) { CommunityOrderDetailsUi.start(it, "o8") }
        waitUntil { ui.text(R.id.tvOrderStatus) == "完成" }
        assertEquals("柚子小铺", ui.text(R.id.tvShopName))
        assertEquals("¥136.00", ui.text(R.id.tvOrderPrice))
        assertEquals("申请售后", ui.text(R.id.btn1))

        // Bought again, the user's goods make a community order again.
        ui.findViewById<View>(R.id.btnBuy).performClick()
        // Buying again opens order confirm; building it from that intent carries the goods over as
        // extras.
        val again = Robolectric.buildActivity(OrderConfirmUI::class.java, shadowOf(ui).nextStartedActivity).setup().get()
        waitUntil { again.text(R.id.tvAddressName) == "阿杰  13800000002" }
        again.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Payment is refused by default, so the new order stays unpaid, but it has still been
        // created.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { latestToast() == "支付未完成" }
        // The newest order row carries seller u1 and orderSource "2".
        assertEquals(listOf("u1", "2"), listOf("mchUserId", "orderSource").map { TestBackend.server.rows("orders").last().get(it).asString })

        ui.findViewById<View>(R.id.btn1).performClick()
        val ask = Robolectric.buildActivity(AfterSaleUi::class.java, shadowOf(ui).nextStartedActivityForResult.intent).setup().get()
        val lines = ask.findViewById<RecyclerView>(R.id.rvGoods)
        // The after-sale list for o8 has one line to wait for.
        waitUntil { lines.childCount == 1 }
        lines.getChildAt(0).performClick()
        // Tapping the line opens the request form for a result, with type "cmty" and a SaleInfo
        // bean.
        val form = shadowOf(ask).nextStartedActivityForResult
        assertEquals(SaleRequestUI::class.java.name, form.intent.component?.className)
        assertEquals("cmty", form.intent.getStringExtra("Type"))
        val info = form.intent.getSerializableExtra("Bean") as SaleInfo
        // The bean names the order, the goods SKU and the quantity, 2, of that line.
        assertEquals(listOf("o8", "g3s", "2"), listOf(info.orderId, info.goodsSkuId, info.goodsNum))
        // Answering RESULT_OK to the form closes the list and passes RESULT_OK on to its own
        // caller.
        shadowOf(ask).receiveResult(form.intent, Activity.RESULT_OK, Intent())
        assertTrue(ask.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(ask).resultCode)

        ui.findViewById<View>(R.id.btn2).performClick()
        confirm()
        waitUntil { ui.isFinishing }
        assertEquals(true, order("o8").get("deletedByBuyer").asBoolean)
    }
}
