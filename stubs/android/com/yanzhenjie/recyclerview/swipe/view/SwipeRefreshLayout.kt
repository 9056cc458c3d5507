/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout, which no registry
 * serves: AndroidX's SwipeRefreshLayout with the members the app calls to start a refresh from
 * code and to end one.
 */
package com.yanzhenjie.recyclerview.swipe.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout as AndroidxSwipeRefreshLayout

open class SwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AndroidxSwipeRefreshLayout(context, attrs) {

    private var listener: OnRefreshListener? = null

    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
        super.setOnRefreshListener(listener)
    }

    /** Shows the refresh indicator and, when [notify], starts the refresh as a pull would. */
    fun pullRefreshing(refreshing: Boolean, notify: Boolean) {
        isRefreshing = refreshing
        if (refreshing && notify) listener?.onRefresh()
    }

    /** Ends the refresh, whether it [success]ed or not. */
    fun setRefreshResult(success: Boolean) {
        isRefreshing = false
    }
}
