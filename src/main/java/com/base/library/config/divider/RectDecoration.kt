package com.base.library.config.divider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.DisplayUtil

/** The same gap (dp) on the left, top, right and bottom of every row. */
class RectDecoration(left: Float, top: Float, right: Float, bottom: Float) : RecyclerView.ItemDecoration() {

    private val gap = Rect(DisplayUtil.dp2px(left), DisplayUtil.dp2px(top), DisplayUtil.dp2px(right), DisplayUtil.dp2px(bottom))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap)
    }
}
