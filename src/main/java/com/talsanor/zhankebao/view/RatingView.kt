package com.talsanor.zhankebao.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of rating steps, one image per step from [setRatingResource]; the first [checkProgress]
 * are drawn selected. While [clickble], tapping step n sets the rating to n.
 */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var gap = 0
    private var size = LayoutParams.WRAP_CONTENT

    var clickble = true

    var checkProgress = 0
        set(value) {
            field = value.coerceIn(0, childCount)
            for (i in 0 until childCount) getChildAt(i).isSelected = i < field
        }

    init {
        orientation = HORIZONTAL
    }

    /** [gap] between the steps and the [size] of each, in px. */
    fun setRatingGap(gap: Int, size: Int) {
        this.gap = gap
        this.size = size
    }

    fun setRatingResource(res: MutableList<Int>) {
        removeAllViews()
        res.forEachIndexed { index, id ->
            addView(ImageView(context).apply {
                setImageResource(id)
                setOnClickListener { if (clickble) checkProgress = index + 1 }
            }, LayoutParams(size, size).apply { if (index > 0) leftMargin = gap })
        }
        checkProgress = checkProgress
    }
}
