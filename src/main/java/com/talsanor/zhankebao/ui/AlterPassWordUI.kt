/*
 * Checks the old, new and confirm password fields in order and sends the change through
 * PayPasswordPresenter.alter; on success the server's message is shown and the screen closes.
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
import kotlinx.android.synthetic.main.ui_alter_password.*

/** Changes the payment password: the old one, then the new one twice. */
class AlterPassWordUI : WhiteActionBarUI(), PayPasswordContract.View {

    private val mPresenter by lazy { PayPasswordPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_alter_password)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "修改支付密码")
        setNightStatus()
        mPresenter.attachView(this)

        btnSubmit.setOnClickListener {
            val old = etOldPassword.text.toString()
            val new = etNewPassword.text.toString()
            // The checks run in order and stop at the first failure; the old password is only
            // checked for being non-empty.
            when {
                old.isEmpty() -> showToast(etOldPassword.hint)
                // matches needs the whole text to fit the pattern, so "123456" passes while
                // "1234567" and "12345a" fail.
                !PAY_PASSWORD.matches(new) -> showToast(etNewPassword.hint)
                new != etConfirmPassword.text.toString() -> showToast("两次输入的密码不一致")
                else -> mPresenter.alter(old, new)
            }
        }
    }

    // The message is the one the server returned for alter.
    override fun payPasswordSuccess(msg: String) {
        showToast(msg)
        finish()
    }

    companion object {
        /** A payment password is six digits. */
        val PAY_PASSWORD = Regex("\\d{6}")

        fun start(context: Context) {
            context.startActivity(Intent(context, AlterPassWordUI::class.java))
        }
    }
}
