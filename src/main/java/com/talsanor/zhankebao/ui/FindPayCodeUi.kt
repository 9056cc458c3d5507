/*
 * Checks the three fields in order, then sends the login password and the new payment password to
 * the presenter. The presenter answers through payPasswordSuccess, which shows the message and
 * closes the screen.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.contract.PayPasswordContract
import com.talsanor.zhankebao.presenter.PayPasswordPresenter
import kotlinx.android.synthetic.main.ui_find_pay_code.*

/** Recovers the payment password: proven by the login password, a new one is set. */
class FindPayCodeUi : WhiteActionBarUI(), PayPasswordContract.View {

    private val mPresenter by lazy { PayPasswordPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_find_pay_code)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "找回支付密码")
        setNightStatus()
        mPresenter.attachView(this)

        btnSubmit.setOnClickListener {
            val password = etLoginPassword.text.toString()
            val new = etNewPassword.text.toString()
            // Only the first failing check shows its toast. The order is an empty login password,
            // then a new password that AlterPassWordUI.PAY_PASSWORD does not match, then a
            // confirmation that differs. None of the three fields is trimmed.
            when {
                password.isEmpty() -> showToast(etLoginPassword.hint)
                !AlterPassWordUI.PAY_PASSWORD.matches(new) -> showToast(etNewPassword.hint)
                new != etConfirmPassword.text.toString() -> showToast("两次输入的密码不一致")
                else -> mPresenter.reset(password, new)
            }
        }
    }

    override fun payPasswordSuccess(msg: String) {
        showToast(msg)
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FindPayCodeUi::class.java))
        }
    }
}
