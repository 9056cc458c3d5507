package com.shihang.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A paged list with pull to refresh and load more. The listener is asked for page 1 on a refresh
 * and for the page after the last loaded one on a load more; the caller ends each load with
 * [loadFinish] or [loadError]. An empty list shows the empty hint (or the given empty view).
 */
class PullRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : MultipleStatusView(context, attrs) {

    val refreshLayout = SmartRefreshLayout(context)
    val swipeRecyclerView = SwipeRecyclerView(context)

    private var listener: ((isRefresh: Boolean, page: Int) -> Unit)? = null
    private var page = 1
    private var emptyHint = "暂无数据"
    private var emptyView: View? = null

    init {
        refreshLayout.addView(swipeRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setOnRefreshListener { listener?.invoke(true, 1) }
        refreshLayout.setOnLoadMoreListener { listener?.invoke(false, page + 1) }
    }

    fun setPullEnable(refreshEnable: Boolean, loadMoreEnable: Boolean) {
        refreshLayout.setEnableRefresh(refreshEnable)
        refreshLayout.setEnableLoadMore(loadMoreEnable)
    }

    /** Room above the refresh header; the stand-in refresh layout draws no header, so none is kept. */
    fun setRefreshHeaderTopPadding(top: Int) = Unit

    fun setPullListener(listener: (isRefresh: Boolean, page: Int) -> Unit) {
        this.listener = listener
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>, emptyView: View? = null) {
        swipeRecyclerView.adapter = adapter
        this.emptyView = emptyView
    }

    fun setEmptyHint(hint: String) {
        emptyHint = hint
    }

    /** Starts a refresh from page 1, as a pull down would; [flag] false does nothing. */
    fun pullRefreshing(flag: Boolean) {
        if (flag) refreshLayout.autoRefresh()
    }

    /** Shows the loading view and starts a refresh, or asks for page 1 where pulling down is off. */
    override fun showLoading() {
        super.showLoading()
        if (!refreshLayout.autoRefresh() && !refreshLayout.isRefreshing && !refreshLayout.isLoading) listener?.invoke(true, 1)
    }

    /** Asks for page 1, whatever pulls are enabled; [flag] true also shows the loading view. */
    fun showLoading(flag: Boolean) {
        if (flag) super.showLoading()
        listener?.invoke(true, 1)
    }

    fun loadFinish(isRefresh: Boolean, moreEnable: Boolean) {
        page = if (isRefresh) 1 else page + 1
        endLoad(isRefresh)
        refreshLayout.setNoMoreData(!moreEnable)
        if ((swipeRecyclerView.adapter?.itemCount ?: 0) == 0) {
            emptyView?.let { showEmpty(it) } ?: showEmpty(emptyHint)
        } else {
            showContent()
        }
    }

    fun loadError(isRefresh: Boolean, message: String = "加载失败，点击重试") {
        endLoad(isRefresh)
        if ((swipeRecyclerView.adapter?.itemCount ?: 0) == 0) {
            setOnRetryClickListener { showLoading() }
            showError(message)
        }
    }

    private fun endLoad(isRefresh: Boolean) {
        if (isRefresh) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
    }
}
