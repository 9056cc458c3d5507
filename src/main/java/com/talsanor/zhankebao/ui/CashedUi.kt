/*
 * Withdraws money from the wallet. onCreate attaches the presenter, wires the cash button and asks
 * for the balance, and the presenter answers through bindBalance and cashSuccess. After each
 * successful withdrawal the field is cleared and the balance is loaded again, so the shown
 * withdrawable amount follows the new state.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.Balance
import com.talsanor.zhankebao.contract.CashedContract
import com.talsanor.zhankebao.presenter.CashedPresenter
import kotlinx.android.synthetic.main.ui_cashed.*

/** Cashes money out of the wallet; the backend refuses more than the withdrawable amount. */
class CashedUi : WhiteActionBarUI(), CashedContract.View {

    private val mPresenter by lazy { CashedPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_cashed)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "提现")
        setNightStatus()
        mPresenter.attachView(this)

        btnCash.setOnClickListener {
            val money = etMoney.text.toString().trim()
            // Text that is not a number, zero or negative counts as 0 and is refused with the
            // field's hint. For example "abc" gives null and so 0, "-5" gives -1, and "0.01" gives
            // 1 and passes.
            if ((money.toBigDecimalOrNull()?.signum() ?: 0) <= 0) {
                showToast(etMoney.hint)
                return@setOnClickListener
            }
            mPresenter.cash(money)
        }
        mPresenter.loadBalance()
    }

    override fun bindBalance(balance: Balance?) {
        tvCanWithdrawal.text = "可提现金额 ¥${balance?.canWithdrawal ?: "0.00"}"
    }

    override fun cashSuccess(msg: String) {
        showToast(msg)
        etMoney.setText("")
        mPresenter.loadBalance()
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, CashedUi::class.java))
        }
    }
}
