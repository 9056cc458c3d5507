/*
 * Robolectric tests drive the after-sale screens through TestBackend: buyers file, edit and ship
 * back requests, and sellers audit, agree, refuse and ship. Each test then checks both the text on
 * screen and the rows the server stored. Every test starts with TestBackend.reset() and a signIn,
 * and reads seeded ids such as o7, o13, a2, a3 and a4. A screen is opened either with launch or by
 * building it from the intent that the previous screen recorded. Asynchronous loads are awaited
 * with waitUntil before anything is asserted, and settle() goes between presses of a button that
 * ignores quick second taps.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.library.ui.BaseUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.SaleInfo
import com.talsanor.zhankebao.fragment.AfterSaleDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {

    @Before
    fun setUp() {
        // The tests below change seeded rows such as a2 and a3 and assert on their new values, so
        // they rely on this call before each one.
        TestBackend.reset()
    }

    /**
     * Kotlin's single throws if the id is missing or appears twice, so a test fails at the lookup
     * instead of reading the wrong row.
     */
    private fun sale(id: String) = TestBackend.server.rows("afterSales").single { it.get("id").asString == id }

    /**
     * findViewById must find the id or the text read fails, so this is only called with ids the
     * layout holds.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lets the half second pass in which a second tap on the same button is ignored. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Picks [text] in the pick list that is showing. */
    private fun pick(text: String) {
        // Waits until a dialog is actually showing, so the lookup below never runs against no
        // dialog or an older, closed one.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Expects the dialog's content to hold one ViewGroup whose children are all TextViews, one
        // per option; the cast fails on any other layout, and first throws if no option has
        // exactly the given text.
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == text }.performClick()
    }

    /** The after-sale form opened for result from a screen of the app, as its callers open it. */
    private fun saleRequest(info: SaleInfo): SaleRequestUI {
        // A bare BaseUI activity acts as the calling screen, so start launches the form for result
        // from a real activity.
        val host = Robolectric.buildActivity(BaseUI::class.java).setup().get()
        // Robolectric does not open the form here; it only records the intent, which the next line
        // takes back.
        SaleRequestUI.start(host, "mall", info)
        // nextStartedActivityForResult pops the recorded intent, so the form is built with exactly
        // the extras start wrote, and setup runs it to the resumed state.
        return Robolectric.buildActivity(SaleRequestUI::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun buyerFilesARefundOnceAReasonIsPicked() {
        TestBackend.signIn("13800000002")
        // The count is taken so the assertion after the refused post can show that no row was
        // added.
        val before = TestBackend.server.rows("afterSales").size
        // No saleId is passed here, unlike the edit test, and the assertions below expect a newly
        // appended row.
        val ui = saleRequest(SaleInfo("o1", "赣南脐橙 5斤装", "5斤装", "39.90", "1", "", "y1", "s1", phone = "13800000002"))
        assertEquals("赣南脐橙 5斤装", ui.text(R.id.tvName))
        ui.findViewById<EditText>(R.id.etUserName).setText("阿杰")
        // Posting with a contact but no reason is stopped on the device with a toast, before any
        // request reaches the server.
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请选择申请原因", latestToast())
        assertEquals(before, TestBackend.server.rows("afterSales").size)

        ui.findViewById<View>(R.id.btnCheckWhy).performClick()
        pick("卖家未按时发货")
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ui).resultCode)
        // last() assumes the new request is appended at the end of the afterSales table.
        val row = TestBackend.server.rows("afterSales").last()
        // Each field is read with asString, so numeric fields compare by their text: order o1,
        // line l1, type 1, status 1, amount 1, then the picked reason and the contact.
        assertEquals(listOf("o1", "l1", "1", "1", "1", "卖家未按时发货", "阿杰"),
            listOf("orderId", "orderLineId", "type", "status", "amount", "reasonType", "contacts").map { row.get(it).asString })
    }

    @Test
    fun buyerEditsAPendingReturnWithinTheBoughtCount() {
        TestBackend.signIn("13800000002")
        // saleId a3 makes the form load that stored request, so the test waits for its saved
        // reason before changing anything.
        val ui = saleRequest(SaleInfo("o7", "旧款台灯", null, "15.00", "1", "", "g4", "g4s", saleId = "a3"))
        val reason = ui.findViewById<EditText>(R.id.etRefuse)
        waitUntil { reason.text.toString() == "灯不亮" }
        assertEquals("与描述不符", ui.text(R.id.btnCheckWhy2))
        // This request shows the receive section and uses the second set of fields (etUserName1,
        // etUserPhone1, btnPost1).
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.receiveLayout).visibility)
        // The bought count is 1 and the field already holds 1, so one more is refused with a toast
        // and tvSaleNum stays 1.
        ui.findViewById<View>(R.id.btnAddNum).performClick()
        assertEquals("申请数量不能大于购买数量", latestToast())
        assertEquals("1", ui.text(R.id.tvSaleNum))

        reason.setText("一半烂了")
        ui.findViewById<EditText>(R.id.etUserName1).setText("阿杰")
        ui.findViewById<EditText>(R.id.etUserPhone1).setText("13800000002")
        scrollAndPress(ui.findViewById(R.id.btnPost1))
        waitUntil { ui.isFinishing }
        // Only the reason changes; the saved row reads type 2 and status 1.
        assertEquals(listOf("一半烂了", "2", "1"), listOf("reason", "type", "status").map { sale("a3").get(it).asString })
    }

    @Test
    fun sellerAuditsAReturnAndAgreesWithTheDefaultAddress() {
        TestBackend.signIn("13800000001")
        // o7 is the order of the pending request a3, which is the one agreed below.
        val audit = launch(WriteAuditMessageUI::class.java) { WriteAuditMessageUI.start(it, "o7") }
        waitUntil { audit.findViewById<View>(R.id.auditLayout).visibility == View.VISIBLE }
        assertEquals("待卖家审核", audit.text(R.id.tvStatus))
        assertTrue(audit.text(R.id.tvReason).contains("灯不亮"))

        audit.findViewById<View>(R.id.btnAgree).performClick()
        // Agreeing starts AgreeSaleUI with a plain startActivity, so its recorded intent is built
        // into the next screen.
        val ui = Robolectric.buildActivity(AgreeSaleUI::class.java, shadowOf(audit).nextStartedActivity).setup().get()
        waitUntil { ui.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        // The seller's default address loads with the screen and shows as name and phone joined by
        // two spaces.
        assertEquals("张三  13800000001", ui.text(R.id.tvName))
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请填写同意说明", latestToast())

        ui.findViewById<EditText>(R.id.etRefuse).setText("请寄回")
        // The first press started the half-second guard, so without settle the next press would be
        // ignored.
        settle()
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        // Agreeing moves a3 to status 2 and copies the default address into the request's reply
        // object.
        assertEquals("2", sale("a3").get("status").asString)
        assertEquals("浙江省杭州市西湖区文三路100号", sale("a3").getAsJsonObject("reply").get("recAddress").asString)
    }

    @Test
    fun sellerWithoutAnAddressPicksOneToAgree() {
        TestBackend.signIn("13800000001")
        val addresses = TestBackend.server.table("addresses")
        // The seller u1's addresses are removed but kept in own, so the agree screen loads with
        // none and shows its empty layout.
        val own = TestBackend.server.rows("addresses").filter { it.get("userId").asString == "u1" }
        own.forEach { addresses.remove(it) }
        val ui = launch(AgreeSaleUI::class.java) { AgreeSaleUI.start(it, "a3") }
        waitUntil { ui.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.addressEmptyLayout).visibility)

        // They are put back before the picker opens so AddressUI has rows to list; the agree
        // screen, already loaded, stays empty until a result arrives.
        own.forEach { addresses.add(it) }
        ui.findViewById<View>(R.id.tvAddressInfo).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        val list = Robolectric.buildActivity(AddressUI::class.java, pick.intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvAddress)
        // Rows are bound after an asynchronous load, so the test waits for a row whose first text
        // starts with the wanted name.
        waitUntil { (0 until rows.childCount).any { visibleTexts(rows.getChildAt(it)).any { t -> t.startsWith("李四") } } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { visibleTexts(it)[0].startsWith("李四") }.performClick()
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the agree screen by hand.
        shadowOf(ui).receiveResult(pick.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals(View.GONE, ui.findViewById<View>(R.id.addressEmptyLayout).visibility)
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.addressLayout).visibility)
        assertEquals("李四  13900000002", ui.text(R.id.tvName))
    }

    @Test
    fun sellerRefusesWithAReason() {
        TestBackend.signIn("13800000001")
        val ui = launch(RefuseSaleUI::class.java) { RefuseSaleUI.start(it, "a3") }
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请填写拒绝原因", latestToast())
        ui.findViewById<EditText>(R.id.etRefuse).setText("包装完好，不影响食用")
        settle()
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        assertEquals("已拒绝申请", latestToast())
        // Refusing sets a3 to status 6.
        assertEquals("6", sale("a3").get("status").asString)

        // The closed request keeps its status in the returns tab, where its buttons are hidden.
        val sold = launch(MySellOrderUi::class.java) { MySellOrderUi.start(it) }
        sold.tab("退货/退款")
        val list = sold.findViewById<PullRecyclerView>(R.id.pullViewSale).swipeRecyclerView
        // Waits for three adapter items and more than one bound child, because the check below
        // reads child 1, and an adapter count alone does not mean the rows are laid out.
        waitUntil { list.adapter?.itemCount == 3 && list.childCount > 1 }
        val closed = visibleTexts(list.getChildAt(1))
        // The row's texts are passed as the failure message, so a failed check prints everything
        // the row showed.
        assertTrue(closed.toString(), "旧款台灯" in closed && closed.any { it.startsWith("服务单关闭") })
    }

    @Test
    fun buyerSeesTheAnswerAndEditsARefundFromTheCommunityOrders() {
        TestBackend.signIn("13800000002")
        val orders = launch(OrderManagerUi::class.java) { OrderManagerUi.start(it, "柚社订单") }
        orders.findViewById<View>(R.id.tv_5).performClick()
        orders.findViewById<View>(R.id.tvSale2).performClick()
        val list = orders.findViewById<PullRecyclerView>(R.id.pullViewSale).swipeRecyclerView
        // a2, agreed with a return address, then a3 and the refund a4.
        waitUntil { list.adapter?.itemCount == 3 && list.childCount > 0 }
        // Tapping the first row opens AfterSaleDetailsUI for result, and its intent is taken to
        // build that screen.
        list.getChildAt(0).performClick()
        val details = Robolectric.buildActivity(AfterSaleDetailsUI::class.java, shadowOf(orders).nextStartedActivityForResult.intent).setup().get()
        // The reply and the return address arrive with the load, so the joined text is awaited
        // before the amount is checked.
        waitUntil { details.text(R.id.tvReply) == "卖家回复：请寄回检测\n退货地址：浙江省杭州市西湖区文三路100号" }
        assertEquals("退款金额：￥68.00", details.text(R.id.tvMoney))
        assertEquals("去寄件", list.getChildAt(0).findViewById<TextView>(R.id.btn2).text.toString())

        // Once a2 is sent back, it shows so, and no row offers 去寄件 any more.
        sale("a2").addProperty("status", "4")
        // Counts the answered afterSales loads so far; the !! relies on the list having loaded
        // above, and the wait below needs this count to know a new load has finished.
        val loads = TestBackend.server.requests["order/afterSales"]!!
        // Clicking the tab again reloads the list, which now reads a2's changed server row.
        orders.findViewById<View>(R.id.tvSale2).performClick()
        waitForAnswers("order/afterSales", loads + 1)
        waitUntil { list.childCount > 0 && visibleTexts(list.getChildAt(0)).any { it.startsWith("已邮寄") } }
        assertTrue((0 until list.childCount).none { "去寄件" in visibleTexts(list.getChildAt(it)) })

        // Position 2 may not be bound yet, so the list scrolls to it and waits for its view holder
        // before its btn2 is pressed.
        list.scrollToPosition(2)
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.btn2).performClick()
        val ui = Robolectric.buildActivity(SaleRequestUI::class.java, shadowOf(orders).nextStartedActivityForResult.intent).setup().get()
        // The form fills a4's saved reason from the server, so the test waits for it before typing
        // the contact.
        waitUntil { ui.text(R.id.btnCheckWhy) == "不想要了" }
        ui.findViewById<EditText>(R.id.etUserName).setText("小杰")
        ui.findViewById<EditText>(R.id.etUserPhone).setText("13800000002")
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        // Editing saves the new contact while the row reads type 1 and status 1.
        assertEquals(listOf("小杰", "1", "1"), listOf("contacts", "type", "status").map { sale("a4").get(it).asString })
    }

    @Test
    fun buyerSendsTheReturnBackWithACourierAndCode() {
        TestBackend.signIn("13800000002")
        val ui = launch(UserSendGoodsUI::class.java) { UserSendGoodsUI.start(it, "a2") }
        waitUntil { ui.text(R.id.tvAddress) == "退货地址：浙江省杭州市西湖区文三路100号" }
        assertEquals("退货说明：请寄回检测", ui.text(R.id.tvReason))
        // Nothing is picked yet, so the post stops at the courier check.
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请选择物流公司", latestToast())

        ui.findViewById<View>(R.id.btnCheck).performClick()
        pick("顺丰速运")
        settle()
        // This press stops at the missing code; the settle calls before it and before the last
        // press keep the guard from swallowing them.
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请填写物流单号", latestToast())
        ui.findViewById<EditText>(R.id.etCode).setText("SF0001")
        settle()
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        // The row stores the courier as the code SF, not its shown name, along with status 4 and
        // the typed number.
        assertEquals(listOf("4", "SF", "SF0001"), listOf("status", "expressType", "expressCode").map { sale("a2").get(it).asString })
    }

    @Test
    fun sellerShipsAPaidOrderByForm() {
        TestBackend.signIn("13800000001")
        val ui = launch(SendGoodsUI::class.java) { SendGoodsUI.start(it, "o13") }
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请选择物流公司", latestToast())
        ui.findViewById<View>(R.id.btnCheck).performClick()
        pick("中通快递")
        ui.findViewById<EditText>(R.id.etCode).setText("ZT42")
        // One settle before the second press is enough here, since picking and typing do not press
        // btnPost.
        settle()
        ui.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { ui.isFinishing }
        val order = TestBackend.server.rows("orders").single { it.get("id").asString == "o13" }
        // Unlike the return shipment above, the order row keeps the courier's shown name, and its
        // status becomes 5.
        assertEquals(listOf("5", "中通快递", "ZT42"), listOf("status", "expressType", "expressCode").map { order.get(it).asString })
    }

    @Test
    fun logisticsShowsTheCourierAndRecords() {
        TestBackend.signIn("13800000002")
        val ui = launch(LogisticsUi::class.java) { LogisticsUi.start(it, "o7") }
        // Records load asynchronously; the courier line joins name and number with two spaces.
        waitUntil { ui.text(R.id.tvRecords).contains("快件已到达【杭州转运中心】") }
        assertEquals("顺丰速运  SF10020030040", ui.text(R.id.tvExpress))
    }

    @Test
    fun sellerSeesTheRequestOfAnOrder() {
        TestBackend.signIn("13800000001")
        val ui = launch(MySaleRefundDetailUi::class.java) { MySaleRefundDetailUi.start(it, "o13", "1") }
        waitUntil { ui.text(R.id.tvStatus) == "待卖家审核" }
        assertTrue(ui.text(R.id.tvReason).startsWith("仅退款：不想要了"))
        assertEquals("退款金额：￥68.00", ui.text(R.id.tvMoney))
        // The request still awaits review, yet this screen keeps the audit buttons hidden.
        assertEquals(View.GONE, ui.findViewById<View>(R.id.auditLayout).visibility)
    }
}
