/*
 * Shows a menu of four order categories. Each row opens OrderManagerUi with a title literal, and
 * that literal decides which fragment the screen loads.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_order.*

class OrderUi : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_order)
        titleHelper.showTitle(true, "订单")
        titleHelper.showBack(true, 0)
        setNightStatus()
        // The titles must match OrderManagerUi's branches exactly. No index is passed, so it stays
        // null.
        order_ll_1.setOnClickListener {
            OrderManagerUi.start(this, "柚米精选订单")
        }
        order_ll_2.setOnClickListener {
            OrderManagerUi.start(this, "柚社订单")
        }
        order_ll_3.setOnClickListener {
            OrderManagerUi.start(this, "CPS联盟订单")
        }
        order_ll_4.setOnClickListener {
            OrderManagerUi.start(this, "信用卡订单")
        }

    }

    companion object {
        /**
         * Adds no task flag. A null context is ignored.
         */
        fun start(context: Context?) {
            val intent = Intent(context, OrderUi::class.java)
            context?.startActivity(intent)
        }
    }
}
