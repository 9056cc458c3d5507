package com.base.library.config.divider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A border around a vertical list's rows (px): left and right on every row, top above the first,
 * bottom below the last; [setSize] between the rows.
 */
class LinearDecoration : RecyclerView.ItemDecoration() {

    private val border = Rect()

    fun setSize(px: Int): LinearDecoration {
        size = px
        return this
    }

    fun setBorder(left: Int, top: Int, right: Int, bottom: Int): LinearDecoration {
        border.set(left, top, right, bottom)
        return this
    }

    private var size = 0

    /** A gap of [dp] between rows. */
    fun setSizeDp(dp: Float): LinearDecoration {
        size = com.base.library.utils.DisplayUtil.dp2px(dp)
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        outRect.left = border.left
        outRect.right = border.right
        outRect.top = if (position == 0) border.top else size
        if (position == state.itemCount - 1) outRect.bottom = border.bottom
    }
}
