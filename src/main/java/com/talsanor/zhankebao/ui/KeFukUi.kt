/*
 * Help screen whose content sits in the layout. The code only sets up the title bar and night
 * status and opens FeedBackUi from the feedback button.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_kefu.*

/** Help and customer service: common questions, service hours, and the way to feedback. */
class KeFukUi : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_kefu)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "帮助与客服")
        setNightStatus()
        btnFeedback.setOnClickListener { FeedBackUi.start(this) }
    }

    companion object {
        /**
         * start takes a nullable context, and when it is null no screen opens.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, KeFukUi::class.java))
        }
    }
}
