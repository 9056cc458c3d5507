/*
 * Shows four partnership options. Each one opens WebUI with its own heading and a fixed web
 * address, and this screen does nothing more.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.ui.WebUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_partner.*

class PartnerUi : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_partner)
        titleHelper.showTitle(true, "合作")
        titleHelper.showBack(true, 0)
        setNightStatus()
        // All four rows use the same address; only the heading passed to WebUI differs.
        tv1.setOnClickListener {
            WebUI.start(this, "商家合作", "http://www.baidu.com")
        }
        tv2.setOnClickListener {
            WebUI.start(this, "运营商合作", "http://www.baidu.com")
        }
        tv3.setOnClickListener {
            WebUI.start(this, "卖家合作", "http://www.baidu.com")
        }
        tv4.setOnClickListener {
            WebUI.start(this, "成为供应商", "http://www.baidu.com")
        }

    }

    companion object {
        /**
         * Adds no task flag, and a null context just skips startActivity.
         */
        fun start(context: Context?) {
            val intent = Intent(context, PartnerUi::class.java)
            context?.startActivity(intent)
        }
    }
}
