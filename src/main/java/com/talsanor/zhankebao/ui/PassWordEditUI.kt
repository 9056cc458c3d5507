/*
 * Lets the user pick how to handle the payment password: one button opens AlterPassWordUI to
 * change it and the other opens FindPayCodeUi to recover it.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_edit_password.*

class PassWordEditUI : WhiteActionBarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_edit_password)
        // Hides the right-side image and shows only the back button and the title.
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true,0)
        titleHelper.showTitle(true,"支付密码")

        btnAlter.setOnClickListener {
            AlterPassWordUI.start(this)
        }

        btnRetrieve.setOnClickListener {
            FindPayCodeUi .start(this)
        }

    }

    companion object {
        /**
         * The context is non-null here. No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an
         * Activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, PassWordEditUI::class.java)
            context.startActivity(intent)
        }

    }
}
