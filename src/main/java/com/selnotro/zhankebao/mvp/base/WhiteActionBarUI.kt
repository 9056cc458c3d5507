/*
 * A base activity that places every content layout below a white title bar and routes the bar's
 * clicks to leftClick and rightClick.
 */
package com.selnotro.zhankebao.mvp.base

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.base.library.ui.FullUI
import com.selnotro.zhankebao.R

/** An activity whose content sits below a white title bar, reached through [titleHelper]. */
open class WhiteActionBarUI : FullUI() {

    lateinit var titleHelper: TitleHelper

    /**
     * The bar layout is set first, and layoutResID is then inflated into actionBarContent.
     * titleHelper exists only after this call, so reading it earlier throws.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.ui_white_action_bar)
        val bar = findViewById<View>(R.id.actionBar)
        initStatusBarHeight(bar)
        titleHelper = TitleHelper(bar, this)
        LayoutInflater.from(this).inflate(layoutResID, findViewById<FrameLayout>(R.id.actionBarContent), true)
    }

    open fun leftClick(v: View) {
        // By default the back icon closes the activity.
        finish()
    }

    /**
     * Empty by default; a subclass overrides it to react to the right image or text.
     */
    open fun rightClick(v: View) {
    }
}
