/* Stand-in for SmartRefreshLayout 1.x's SimpleMultiPurposeListener: only the header's moves, which the stand-in layout reports. */
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshHeader

open class SimpleMultiPurposeListener {
    open fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {}
}
