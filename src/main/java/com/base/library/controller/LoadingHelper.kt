package com.base.library.controller

import android.view.View
import android.widget.TextView

/**
 * Switches a page between its loading view and its content: [loadingLayout] shows "加载中…" while
 * loading and the error message after a failure (a tap then runs [retry]); [content] shows after
 * a success.
 */
class LoadingHelper(private val loadingLayout: View, private val content: View, private val retry: (() -> Unit)? = null) {

    var isLoading = false
        private set
    var isSuccess = false
        private set

    fun showLoadingView() {
        isLoading = true
        isSuccess = false
        show(true, "加载中…")
        loadingLayout.setOnClickListener(null)
    }

    fun showContentView() {
        isLoading = false
        isSuccess = true
        show(false, null)
    }

    fun showErrorView(message: String?) {
        isLoading = false
        isSuccess = false
        show(true, (message ?: "加载失败") + "，点击重试")
        loadingLayout.setOnClickListener { retry?.invoke() }
    }

    private fun show(loading: Boolean, text: String?) {
        loadingLayout.visibility = if (loading) View.VISIBLE else View.GONE
        content.visibility = if (loading) View.GONE else View.VISIBLE
        (loadingLayout as? TextView)?.text = text
    }
}
