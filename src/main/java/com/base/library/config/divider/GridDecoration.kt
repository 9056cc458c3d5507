package com.base.library.config.divider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.DisplayUtil

/** Gaps between the cells of a grid: [vertical] between rows, [horizontal] between columns (px). */
class GridDecoration : RecyclerView.ItemDecoration() {

    private var vertical = 0
    private var horizontal = 0

    fun setSize(vertical: Int, horizontal: Int): GridDecoration {
        this.vertical = vertical
        this.horizontal = horizontal
        return this
    }

    private val border = Rect()

    /** Space around the whole grid (px): beside the outer columns, above the first row, below the last. */
    fun setBorder(left: Int, top: Int, right: Int, bottom: Int): GridDecoration {
        border.set(left, top, right, bottom)
        return this
    }

    /** [setSize] in dp. */
    fun setSizeDp(vertical: Float, horizontal: Float): GridDecoration =
        setSize(DisplayUtil.dp2px(vertical), DisplayUtil.dp2px(horizontal))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // Each cell gives up the same width, so the columns stay equal.
        // The borders are shared out the same way, so the outer columns get them in full.
        val total = border.left + border.right + horizontal * (spanCount - 1)
        outRect.left = border.left + column * horizontal - column * total / spanCount
        outRect.right = (column + 1) * total / spanCount - border.left - column * horizontal
        outRect.top = if (position >= spanCount) vertical else border.top
        if (position / spanCount == (state.itemCount - 1) / spanCount) outRect.bottom = border.bottom
    }
}
