package com.selnotro.zhankebao.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A title-bar icon on a dark round background that fades as the page scrolls: opaque at the top,
 * gone once the page has scrolled by the title bar's height.
 */
class ScrollButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val bg = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.parseColor("#66000000"))
    }

    init {
        background = bg
    }

    /** Fades the background for a scroll of [y] out of [maxHeight]. */
    fun setScrollY(maxHeight: Int, y: Int) {
        bg.alpha = if (maxHeight <= 0) 255 else (255 - 255 * y.coerceIn(0, maxHeight) / maxHeight)
    }

    fun bgAlpha(): Int = bg.alpha
}
