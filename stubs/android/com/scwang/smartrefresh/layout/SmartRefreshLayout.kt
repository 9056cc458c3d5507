/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout 1.x, which no registry serves: a
 * frame around one scrolling child that refreshes when the child, at its top, is pulled down, and
 * loads more when the child is scrolled to its end or, there, pulled up. Only the members that the
 * app calls are here.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

open class SmartRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh(refreshLayout: SmartRefreshLayout)
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore(refreshLayout: SmartRefreshLayout)
    }

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var multiPurposeListener: SimpleMultiPurposeListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var noMoreData = false
    private var downY = 0f
    private val pullDistance = 60 * resources.displayMetrics.density

    var isRefreshing = false
        private set
    var isLoading = false
        private set

    private val loadMoreTrigger = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMore()
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(loadMoreTrigger)
    }

    fun setOnRefreshListener(l: OnRefreshListener) {
        refreshListener = l
    }

    fun setOnLoadMoreListener(l: OnLoadMoreListener) {
        loadMoreListener = l
    }

    /** Told how far a pull down has moved the (undrawn) header, and of its return to 0. */
    fun setOnMultiPurposeListener(l: SimpleMultiPurposeListener) {
        multiPurposeListener = l
    }

    fun setEnableRefresh(enable: Boolean) {
        enableRefresh = enable
    }

    fun setEnableLoadMore(enable: Boolean) {
        enableLoadMore = enable
    }

    fun setNoMoreData(noMore: Boolean) {
        noMoreData = noMore
    }

    /**
     * Calls the refresh listener at once, without the header animation that the library runs
     * before it reports a refresh.
     */
    fun autoRefresh(): Boolean {
        if (!enableRefresh || isRefreshing || isLoading) return false
        isRefreshing = true
        refreshListener?.onRefresh(this)
        return true
    }

    fun autoLoadMore(): Boolean {
        if (!enableLoadMore || noMoreData || isRefreshing || isLoading) return false
        isLoading = true
        loadMoreListener?.onLoadMore(this)
        return true
    }

    /**
     * This stub only clears the flag and ignores success, while the library shows the result in
     * its header and animates the header closed.
     */
    fun finishRefresh(success: Boolean = true) {
        isRefreshing = false
    }

    fun finishLoadMore(success: Boolean = true) {
        isLoading = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        val content = getChildAt(0) ?: return false
        val dy = ev.y - downY
        return ev.actionMasked == MotionEvent.ACTION_MOVE &&
            (dy > 0 && enableRefresh && !content.canScrollVertically(-1) ||
                dy < 0 && enableLoadMore && !content.canScrollVertically(1))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val moved = if (event.actionMasked == MotionEvent.ACTION_MOVE) (event.y - downY).coerceAtLeast(0f) else 0f
        // Passes null as the header, where the library passes its own header view.
        multiPurposeListener?.onHeaderMoving(null, moved > 0, moved / pullDistance, moved.toInt(), pullDistance.toInt(), 3 * pullDistance.toInt())
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val dy = event.y - downY
            if (dy >= pullDistance) autoRefresh() else if (-dy >= pullDistance) autoLoadMore()
        }
        return true
    }
}
