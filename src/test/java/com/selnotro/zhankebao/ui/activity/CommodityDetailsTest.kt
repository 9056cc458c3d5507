/*
 * Opens goods detail screens from a host activity with 13800000001 signed in, and one test
 * switches to 13800000002. Each test works a screen through its buttons and dialogs. It then
 * checks the toasts, the started screens and the backend rows. details opens the app's own goods
 * and cps opens goods sold through another app.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommodityDetailsTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun details(id: String) = launch(CommodityDetailsUI::class.java) { CommodityDetailsUI.startUI(it, id) }

    private fun cps(id: String) = launch(CommodityDetailsCpsUI::class.java) { CommodityDetailsCpsUI.startUI(it, id) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun showsOwnGoodsInThreeTabsAndAddsTheChosenSkuToTheCart() {
        val ui = details("y1")
        waitUntil { ui.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        waitUntil { visibleTexts(ui.window.decorView).contains("赣南脐橙 5斤装") }
        assertEquals("分享赚\n¥3.20", text(ui.window.decorView, R.id.tvShareProfit))

        // tvBuyProfit opens the SKU dialog. Its second SKU is disabled, and adding to the cart
        // before picking one is refused with a toast.
        ui.findViewById<View>(R.id.tvBuyProfit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val skus = dialog.findViewById<RadioGroup>(R.id.rgSku)
        assertTrue(!skus.getChildAt(1).isEnabled)
        dialog.findViewById<View>(R.id.btnShopCart).performClick()
        assertEquals("请选择规格", latestToast())
        (skus.getChildAt(0) as RadioButton).performClick()
        dialog.findViewById<View>(R.id.btnPlus).performClick()
        dialog.findViewById<View>(R.id.btnShopCart).performClick()
        waitUntil { latestToast() == "已加入购物车" }
        val line = TestBackend.server.rows("cartItems").single { it.get("userId").asString == "u1" }
        assertEquals(listOf("u1", "s1", "2"), listOf("userId", "goodsSkuId", "amount").map { line.get(it).asString })

        // Opening the dialog again and pressing buy starts OrderConfirmUI.
        ui.findViewById<View>(R.id.tvBuyProfit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnBuy).performClick()
        assertEquals(OrderConfirmUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun remindsOfARushBuyNotYetStartedAndCancels() {
        val ui = details("y3")
        val remind = ui.findViewById<TextView>(R.id.btnSnapUp)
        // y3's rush buy has not started, so the bar shows its start time and a remind button that
        // toggles with each press.
        waitUntil { ui.findViewById<View>(R.id.snapUpLayout).visibility == View.VISIBLE }
        assertEquals("20:00 开抢", text(ui.window.decorView, R.id.tvSnapUp))
        remind.performClick()
        waitUntil { remind.text == "取消" }
        assertTrue(TestBackend.server.rows("reminders").any { it.get("goodsId").asString == "y3" })
        // Waits past the double-press guard so that the second press counts and cancels the
        // reminder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        remind.performClick()
        waitUntil { remind.text == "提醒我" }
    }

    @Test
    fun collectsTheGoodsAndShowsCustomerServiceToCopy() {
        val ui = details("y2")
        val collect = ui.findViewById<View>(R.id.btnCollect)
        waitUntil { ui.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        // The button turns selected only after the backend answers.
        collect.performClick()
        waitUntil { collect.isSelected }
        assertEquals("收藏成功", latestToast())

        ui.findViewById<View>(R.id.btnService).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog lists the customer service WeChat id as text for the user to copy.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("微信号：youmi_kefu01"))
    }

    @Test
    fun outsideGoodsOpenTheirAppCollectAndPreviewPhotos() {
        TestBackend.signIn("13800000002")
        val ui = cps("t1")
        waitUntil { ui.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        // The coupon value here has one decimal, unlike the two-decimal prices elsewhere.
        assertEquals("领券立减¥30.0", text(ui.window.decorView, R.id.tvCouponDiscount))
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.blockPresident).visibility)

        ui.findViewById<View>(R.id.tvBuyProfit).performClick()
        waitUntil { shadowOf(ui).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("taobao://item.taobao.com/item.htm?id=t1", shadowOf(ui).nextStartedActivity.dataString)

        val collect = ui.findViewById<View>(R.id.btnCollect)
        collect.performClick()
        waitUntil { collect.isSelected }

        // startedFrom takes each started screen off the queue, so the three checks read their own
        // intents in order.
        ui.findViewById<View>(R.id.blockPresident).performClick()
        assertEquals(com.talsanor.zhankebao.ui.VipGoodsUi::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.tvProfitExplain).performClick()
        assertEquals(com.base.library.ui.WebUI::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.btnHome).performClick()
        assertEquals(HomeUI::class.java.name, startedFrom(ui))
    }
}
