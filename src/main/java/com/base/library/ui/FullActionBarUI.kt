package com.base.library.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

/** An activity with its own title layout above its content; the title makes room for the status bar. */
open class FullActionBarUI : FullUI() {

    fun setContentView(titleLayoutRes: Int, contentLayoutRes: Int) {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val inflater = LayoutInflater.from(this)
        val title = inflater.inflate(titleLayoutRes, root, false)
        root.addView(title)
        initStatusBarHeight(title)
        val content = inflater.inflate(contentLayoutRes, root, false)
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }
}
