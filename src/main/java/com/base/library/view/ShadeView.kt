package com.base.library.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.min

/** An icon button on a round shade that fades out as the title bar under it turns opaque. */
class ShadeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val shade = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.parseColor("#66000000"))
    }

    init {
        background = shade
    }

    /** [offset] of [maxOffset] collapsed: the shade is full at 0 and gone at [maxOffset]. */
    fun setScrollY(maxOffset: Int, offset: Int) {
        shade.alpha = 255 - (min(abs(offset), maxOffset) * 1f / maxOffset * 255).toInt()
    }
}
