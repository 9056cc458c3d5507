/*
 * Checks the wallet screen (the balance, the income summary by period tab and by type, and its
 * links) and the cash-out form, under Robolectric against TestBackend, with the same account
 * signed in before each test. Values are read as strings and compared with their exact formatting,
 * such as "¥88.20", so a change in rounding or prefixes breaks these tests.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The five summary texts in a fixed order; only the first carries its label.
     */
    private fun MoneyPackUi.summary() = listOf(R.id.tv_num, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4).map { text(it) }

    @Test
    fun walletShowsBalanceAndIncomeByPeriodAndType() {
        val ui = launch(MoneyPackUi::class.java) { MoneyPackUi.start(it) }
        waitUntil { ui.text(R.id.tvMoneyNum) == "¥88.20" }
        // The three day figures appear together with the balance.
        assertEquals(listOf("208.90", "80.00", "6.70"),
            listOf(R.id.day_tvMoneyNum, R.id.day_Acquire_num, R.id.day_Acquire_num_1).map { ui.text(it) })
        waitUntil { ui.summary() == listOf("结算收入：3.20", "2", "8.80", "1", "1.10") }
        // 今日 loads at the start and again when the first tab is laid out; both answer first.
        waitForAnswers("balance/summary", 2)

        // Tab 1 swaps the summary to that period's figures.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { ui.summary() == listOf("结算收入：10.50", "1", "8.00", "1", "2.50") }

        // The first tap loads the types, then the dialog opens; picking one refreshes with it.
        ui.findViewById<View>(R.id.btnType).performClick()
        // The first tap loads the types before the dialog shows, so the test waits for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first child of the dialog's content root holds one TextView per type; any other
        // layout fails the cast.
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "拼多多" }.performClick()
        // The button shows the picked type at once, before the refreshed figures arrive.
        assertEquals("拼多多", ui.text(R.id.btnType))
        waitUntil { ui.summary() == listOf("结算收入：2.50", "0", "0.00", "1", "2.50") }

        ui.findViewById<View>(R.id.tv_more).performClick()
        assertEquals(MoneyDetailsUi::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.btn_coins_switch).performClick()
        assertEquals(CashedUi::class.java.name, startedFrom(ui))
    }

    @Test
    fun cashOutIsRefusedBeyondTheWithdrawableAmount() {
        val ui = launch(CashedUi::class.java) { CashedUi.start(it) }
        waitUntil { ui.text(R.id.tvCanWithdrawal) == "可提现金额 ¥80.00" }

        ui.findViewById<View>(R.id.btnCash).performClick()
        // An empty amount is refused at once, without any request.
        assertEquals("请输入提现金额", latestToast())

        // One cent over the 80.00 shown is enough to be refused.
        ui.findViewById<EditText>(R.id.etMoney).setText("80.01")
        ui.findViewById<View>(R.id.btnCash).performClick()
        waitUntil { latestToast() == "超出可提现金额" }

        ui.findViewById<EditText>(R.id.etMoney).setText("30")
        ui.findViewById<View>(R.id.btnCash).performClick()
        // An amount of 30 is accepted, and the withdrawable amount drops from 80.00 to 50.00.
        waitUntil { ui.text(R.id.tvCanWithdrawal) == "可提现金额 ¥50.00" }
        assertEquals("提现申请已提交", latestToast())
    }
}
