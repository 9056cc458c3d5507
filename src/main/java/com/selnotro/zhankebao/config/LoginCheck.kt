package com.selnotro.zhankebao.config

import android.view.View
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.ui.activity.LoginUI

/** A click that runs [action] when signed in and opens login otherwise. */
fun View.checkLoginClick(action: (View) -> Unit) {
    setOnClickListener {
        if (YouMiApplication.isLogin()) action(it) else LoginUI.startUI(context)
    }
}
