/*
 * Exercises the cart screen, the home cart tab and the checkout screens against the test backend
 * and BillingService. BillingService's answerPaid decides whether a payment comes back paid, and
 * its requests list counts payment calls. Each test signs in a seeded account, opens a screen and
 * waits for loads. It then checks both the shown texts and the rows the backend stored. The
 * h1000dp qualifier gives a tall screen, so the recycler lays out the rows the tests look up by
 * child index.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.billing.BillingService
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.fragment.ShoppingCarFm2
import com.talsanor.zhankebao.ui.CommunityOrderConfirmUI
import com.talsanor.zhankebao.ui.OrderDetailsUi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The cart, checkout and payment; they wait with the home cycle. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class CartCheckoutTest {

    @Before
    fun setUp() {
        // The billing flag and request list live on BillingService itself and outlive a test, so
        // they are restored along with the backend.
        TestBackend.reset()
        BillingService.answerPaid = false
        BillingService.requests.clear()
    }

    @After
    fun tearDown() {
        // answerPaid is put back after each test too, so one test's paid answer never reaches
        // another class.
        BillingService.answerPaid = false
    }

    /** The seeded cart of 13800000002: 鲜果小铺 (s6 ×3, s4 ×1), then 柚米自营旗舰店 (s3 ×1, s1 ×2). */
    private fun cart(): ShopCartUI {
        TestBackend.signIn("13800000002")
        val ui = launch(ShopCartUI::class.java) { it.startActivity(Intent(it, ShopCartUI::class.java)) }
        // Waits for both store rows and for the second goods row of the second store, the deepest
        // row the tests index.
        waitUntil { stores(ui).childCount == 2 && good(ui, 1, 1) != null }
        return ui
    }

    /**
     * Indexes count laid-out children of the inner recycler: store is the store row, and index is
     * the goods row inside its goodsRecycler.
     */
    private fun stores(ui: Activity) = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView

    private fun good(ui: Activity, store: Int, index: Int): View? =
        stores(ui).getChildAt(store)?.findViewById<RecyclerView>(R.id.goodsRecycler)?.getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun cartSkus(userId: String) =
        TestBackend.server.rows("cartItems").filter { it.get("userId").asString == userId }.map { it.get("goodsSkuId").asString }

    /** Lets a view's double-click guard pass. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Submits the checkout and picks the first way to pay. */
    private fun submitAndPay(ui: Activity) {
        ui.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Waiting for the dialog to show first keeps clickOnItem off an older dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    }

    @Test
    fun cartTotalsTheTickedGoodsAndChecksThemOutIntoAnUnpaidOrder() {
        val ui = cart()
        assertEquals("鲜果小铺", text(stores(ui).getChildAt(0), R.id.tvStoreName))
        // Ticks only s1 (×2), so the total is two at ¥39.90 = ¥79.80 and the count is 1.
        good(ui, 1, 1)!!.findViewById<View>(R.id.checkGoods).performClick()
        assertEquals("全选  合计¥79.80", text(ui.window.decorView, R.id.checkAll))
        assertEquals("去结算(1)", text(ui.window.decorView, R.id.btnConfirm))
        waitUntil { text(ui.window.decorView, R.id.tvVipPrice) == "升级vip会员仅需¥399.00，本单预计省¥10.00" }

        ui.findViewById<View>(R.id.btnConfirm).performClick()
        // The cart starts checkout for a result, so the intent comes from the for-result queue and
        // OrderConfirmUI is built from it by hand.
        val checkout = shadowOf(ui).nextStartedActivityForResult.intent
        assertEquals(OrderConfirmUI::class.java.name, checkout.component?.className)
        val confirm = Robolectric.buildActivity(OrderConfirmUI::class.java, checkout).setup().get()
        waitUntil { text(confirm.window.decorView, R.id.tvPayMoney) == "合计：¥79.80" && text(confirm.window.decorView, R.id.tvAddressName) == "阿杰  13800000002" }
        confirm.findViewById<EditText>(R.id.etRemark).setText("放门口")
        submitAndPay(confirm)
        // With answerPaid false the payment comes back unpaid and the screen finishes, but the
        // order row is already stored with status 1.
        waitUntil { latestToast() == "支付未完成" }
        assertTrue(confirm.isFinishing)
        val order = TestBackend.server.rows("orders").last()
        assertEquals(listOf("u2", "m1", "1", "1", "79.80", "放门口"),
            listOf("userId", "mchUserId", "orderSource", "status", "payMoney", "remarksUser").map { order.get(it).asString })
        // Only the checked-out s1 leaves u2's cart, and exactly one billing request was made.
        assertEquals(listOf("s6", "s4", "s3").sorted(), cartSkus("u2").sorted())
        assertEquals(1, BillingService.requests.size)
    }

    @Test
    fun amountsStayWithinOneAndTheStock() {
        val ui = cart()
        // s6 at ×3 cannot go up, as at its stock, and s3 at ×1 cannot go down below one.
        assertFalse(good(ui, 0, 0)!!.findViewById<View>(R.id.btnPlus).isEnabled)
        assertFalse(good(ui, 1, 0)!!.findViewById<View>(R.id.btnMinus).isEnabled)
        // Plus on s1 raises 2 to 3 both on screen and in the backend row.
        good(ui, 1, 1)!!.findViewById<View>(R.id.btnPlus).performClick()
        waitUntil { text(good(ui, 1, 1)!!, R.id.tvNum) == "3" }
        assertEquals(3, TestBackend.server.rows("cartItems").single { it.get("goodsSkuId").asString == "s1" }.get("amount").asInt)
    }

    @Test
    fun editModeDeletesTheTickedGoodsAndTheirEmptiedStore() {
        val ui = cart()
        // tvRight switches to edit mode, where the confirm button deletes.
        ui.findViewById<View>(R.id.tvRight).performClick()
        assertEquals("删除", text(ui.window.decorView, R.id.btnConfirm))
        // Ticking the whole first store deletes s6 and s4 and drops the store row itself.
        stores(ui).getChildAt(0).findViewById<View>(R.id.checkStoreAll).performClick()
        ui.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { stores(ui).childCount == 1 }
        assertEquals("柚米自营旗舰店", text(stores(ui).getChildAt(0), R.id.tvStoreName))
        assertEquals(listOf("s3", "s1").sorted(), cartSkus("u2").sorted())
    }

    @Test
    fun anEmptyCartShowsItsView() {
        TestBackend.signIn("13800000001")
        val ui = launch(ShopCartUI::class.java) { it.startActivity(Intent(it, ShopCartUI::class.java)) }
        waitUntil { ui.findViewById<View>(R.id.btnHelloYouMi)?.isShown == true }
        assertEquals(View.GONE, ui.findViewById<View>(R.id.bottomLayout).visibility)
    }

    @Test
    fun theCartTabChecksOutEverything() {
        TestBackend.signIn("13800000002")
        val home = launch(HomeUI::class.java) { HomeUI.startUI(it, 3) }
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        waitUntil { home.supportFragmentManager.fragments.any { it is ShoppingCarFm2 && it.view != null } }
        val page = home.supportFragmentManager.fragments.filterIsInstance<ShoppingCarFm2>().single().requireView()
        waitUntil { page.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.childCount == 2 }
        // Waits for both cart/list answers, so no later load can replace the ticks set by
        // checkAll.
        waitForAnswers("cart/list", 2)
        page.findViewById<View>(R.id.checkAll).performClick()
        // All four lines ticked: ¥264.40.
        assertEquals("全选  合计¥264.40", text(page, R.id.checkAll))
        page.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(OrderConfirmUI::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component?.className)
        // Without this, the edit press would fall inside the guard window after the confirm press.
        later()
        page.findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("完成", text(page, R.id.btnEdit))
    }

    @Test
    fun checkoutWithoutAnAddressAsksForOne() {
        TestBackend.signIn("13800000003")
        // The count is taken first, so the check after the submit shows that no order was created.
        val orders = TestBackend.server.rows("orders").size
        val ui = launch(OrderConfirmUI::class.java) { OrderConfirmUI.startUI(it, mutableListOf(OrderConfirmUI.SkuOrder("s1", 2))) }
        waitUntil { text(ui.window.decorView, R.id.tvPayMoney) == "合计：¥79.80" }
        assertEquals("请选择收货地址", text(ui.window.decorView, R.id.tvAddressName))
        ui.findViewById<View>(R.id.btnSubmit).performClick()
        // 13800000003 has no address, so the submit is refused with a toast before any order is
        // made.
        assertEquals("请选择收货地址", latestToast())
        assertEquals(orders, TestBackend.server.rows("orders").size)
    }

    @Test
    fun aPaidOrderShowsTheAmountItsGoodsToShareAndRecommendedGoods() {
        TestBackend.signIn("13800000001")
        // A paid answer stores the order with status 3, finishes the screen and starts
        // PaySuccessUI.
        BillingService.answerPaid = true
        val ui = launch(OrderConfirmUI::class.java) { OrderConfirmUI.startUI(it, mutableListOf(OrderConfirmUI.SkuOrder("s1", 2))) }
        waitUntil { text(ui.window.decorView, R.id.tvAddressName) == "张三  13800000001" }
        submitAndPay(ui)
        waitUntil { ui.isFinishing }
        assertEquals("3", TestBackend.server.rows("orders").last().get("status").asString)

        val intent = shadowOf(ui).nextStartedActivity
        assertEquals(PaySuccessUI::class.java.name, intent.component?.className)
        val paid = Robolectric.buildActivity(PaySuccessUI::class.java, intent).setup().get()
        waitUntil { paid.findViewById<View>(R.id.tvRefund) != null }
        assertEquals("实付金额：¥79.80", text(paid.window.decorView, R.id.tvPayAmount))
        // The same ¥6.40 refund is checked again in OrderDetailsUi at the end.
        assertEquals("本单已返6.40元！分享商品，朋友购买后还能再赚", text(paid.window.decorView, R.id.tvRefund))
        val share = paid.findViewById<RecyclerView>(R.id.shareGoodsRecycler)
        waitUntil { share.childCount == 1 }
        assertTrue(text(share.getChildAt(0), R.id.tvName).endsWith("赣南脐橙 5斤装"))
        waitUntil { paid.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.childCount > 1 }
        paid.findViewById<View>(R.id.btnOrder).performClick()
        val details = Robolectric.buildActivity(OrderDetailsUi::class.java, shadowOf(paid).nextStartedActivity).setup().get()
        waitUntil { text(details.window.decorView, R.id.tvOrderRefundPrice) == "¥6.40" }
    }

    @Test
    fun communityCheckoutMakesACommunityOrder() {
        TestBackend.signIn("13800000001")
        // One g1s gives an order with merchant u2 and source 2, unpaid at status 1. The cart
        // checkout gives source 1.
        val ui = launch(CommunityOrderConfirmUI::class.java) {
            CommunityOrderConfirmUI.startUI(it, mutableListOf(CommunityOrderConfirmUI.SkuOrder("g1s", 1)))
        }
        waitUntil { text(ui.window.decorView, R.id.tvPayMoney) == "合计：¥260.00" && text(ui.window.decorView, R.id.tvAddressName) == "张三  13800000001" }
        submitAndPay(ui)
        waitUntil { latestToast() == "支付未完成" }
        val order = TestBackend.server.rows("orders").last()
        assertEquals(listOf("u2", "2", "1"), listOf("mchUserId", "orderSource", "status").map { order.get(it).asString })
    }
}
