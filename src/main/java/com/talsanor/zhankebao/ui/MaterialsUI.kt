/*
 * Promotion materials screen whose content sits in the layout. onCreate only sets the title bar
 * and night status.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI

/** The promotion materials for offline promotion, and how to get them. */
class MaterialsUI : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_materials)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "地推物料")
        setNightStatus()
    }

    companion object {
        /**
         * The context may be null, and in that case nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MaterialsUI::class.java))
        }
    }
}
