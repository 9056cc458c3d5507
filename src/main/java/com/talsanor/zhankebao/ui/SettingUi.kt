/*
 * Settings screen that opens the payment password editor and feedback, and logs out by clearing
 * the login cache. The payment password entry goes through checkLoginClick, while the feedback
 * entry uses a plain listener.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_setting.*

/** Settings: the payment password, feedback, and logging out. */
class SettingUi : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_setting)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "设置")
        setNightStatus()

        tvPayPassword.checkLoginClick { PassWordEditUI.start(this) }
        tvFeedback.setOnClickListener { FeedBackUi.start(this) }
        // Whether the logout button is visible is decided once, in onCreate, from the login state
        // at that moment.
        btnLogout.visibility = if (YouMiApplication.isLogin()) View.VISIBLE else View.GONE
        btnLogout.setOnClickListener {
            // Logging out stores a null user with false in the login cache, then shows a toast and
            // closes the screen.
            YouMiApplication.saveLoginCache(null, false)
            showToast("已退出登录")
            finish()
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, SettingUi::class.java))
        }
    }
}
