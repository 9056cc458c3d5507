/*
 * On a tap, checks the two fields and only then calls LoginPresenter.login. The outcome returns
 * through the LoginContract.View callbacks, and loginSuccess saves the user through
 * YouMiApplication before finishing.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.LoginContract
import com.selnotro.zhankebao.mvp.presenter.LoginPresenter
import kotlinx.android.synthetic.main.ui_login.*

/** Signs in with phone number and password; the signed-in user is kept and the screen closes. */
class LoginUI : WhiteActionBarUI(), LoginContract.View {

    private val mPresenter by lazy { LoginPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_login)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "登录")
        setNightStatus()
        mPresenter.attachView(this)

        btnLogin.setOnClickListener {
            // The phone number is trimmed, but the password is sent exactly as typed, so spaces in
            // it are kept.
            val phone = etPhone.text.toString().trim()
            val password = etPassword.text.toString()
            when {
                // An empty field shows its own hint as the toast, so the message follows the
                // layout's hint text.
                phone.isEmpty() -> showToast(etPhone.hint)
                password.isEmpty() -> showToast(etPassword.hint)
                else -> mPresenter.login(phone, password)
            }
        }
    }

    override fun loginSuccess(user: UserInfo) {
        YouMiApplication.saveLoginCache(user, false)
        showToast("登录成功")
        // Finishing returns the user to the screen that opened login.
        finish()
    }

    companion object {
        /**
         * Uses startActivity, so the caller receives no result from this screen.
         */
        fun startUI(context: Context) {
            val intent = Intent(context, LoginUI::class.java)
            context.startActivity(intent)
        }
    }
}
