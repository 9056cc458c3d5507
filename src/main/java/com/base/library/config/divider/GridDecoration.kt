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

    /** [setSize] in dp. */
    fun setSizeDp(vertical: Float, horizontal: Float): GridDecoration =
        setSize(DisplayUtil.dp2px(vertical), DisplayUtil.dp2px(horizontal))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // Each cell gives up the same width, so the columns stay equal.
        outRect.left = column * horizontal / spanCount
        outRect.right = horizontal - (column + 1) * horizontal / spanCount
        if (position >= spanCount) outRect.top = vertical
    }
}
