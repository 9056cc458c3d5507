package com.base.library.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/** An activity drawn under a transparent status bar; title views make room for it themselves. */
open class FullUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** Pads the view's top by the status bar's height. */
    fun initStatusBarHeight(view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight(), view.paddingRight, view.paddingBottom)
        if ((view.layoutParams?.height ?: 0) > 0) view.layoutParams.height += statusBarHeight()
    }

    /** Moves the view down by the status bar's height. */
    fun initMarginStatusBarHeight(view: View) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin += statusBarHeight()
            view.layoutParams = it
        }
    }
}
