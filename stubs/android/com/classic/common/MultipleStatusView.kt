/*
 * Stand-in for com.classic.common.MultipleStatusView (the multiple-status-view library), which no
 * registry serves: a frame that shows its content children or one of a loading, empty, error or
 * no-network view in their place. Only the members that the app calls are here.
 */
package com.classic.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

open class MultipleStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnViewStatusChangeListener {
        fun onChange(oldViewStatus: Int, newViewStatus: Int)
    }

    /** -1 until a status is first shown. */
    var viewStatus = -1
        private set
    val isLoading: Boolean get() = viewStatus == STATUS_LOADING
    val isSuccess: Boolean get() = viewStatus == STATUS_CONTENT

    private val statusViews = mutableListOf<View>()
    private var retryListener: OnClickListener? = null
    private var statusListener: OnViewStatusChangeListener? = null

    /** The text view that stands in for the content while it is loading, empty or failed. */
    val statusTextView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setOnClickListener { v -> if (viewStatus == STATUS_ERROR || viewStatus == STATUS_NO_NETWORK) retryListener?.onClick(v) }
    }

    fun setOnRetryClickListener(l: OnClickListener) {
        retryListener = l
    }

    fun setOnViewStatusChangeListener(l: OnViewStatusChangeListener) {
        statusListener = l
    }

    open fun showLoading() = showStatus(STATUS_LOADING, statusTextView, "加载中…")

    fun showEmpty(hint: String) = showStatus(STATUS_EMPTY, statusTextView, hint)

    fun showEmpty(view: View) = showStatus(STATUS_EMPTY, view, null)

    fun showError(message: String) = showStatus(STATUS_ERROR, statusTextView, message)

    fun showNoNetwork(message: String) = showStatus(STATUS_NO_NETWORK, statusTextView, message)

    fun showContent() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child in statusViews) View.GONE else View.VISIBLE
        }
        changeStatus(STATUS_CONTENT)
    }

    private fun showStatus(status: Int, view: View, text: String?) {
        if (text != null) statusTextView.text = text
        if (view !in statusViews) {
            statusViews.add(view)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === view) View.VISIBLE else View.GONE
        }
        changeStatus(status)
    }

    private fun changeStatus(status: Int) {
        val old = viewStatus
        viewStatus = status
        if (old != status) statusListener?.onChange(old, status)
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
        const val STATUS_NO_NETWORK = 4
    }
}
