package com.selnotro.zhankebao.mvp.base

import com.base.library.showToast
import com.selnotro.zhankebao.YouMiApplication
import com.shihang.pulltorefresh.PullRecyclerView

/** What every contract's View can be told; code 1003 means the backend was not reached. */
interface BaseView {
    /** By default the error is shown as a toast. */
    fun showError(error: String, code: Int) {
        showToast(YouMiApplication.instance, error)
    }

    fun showError(message: String) = showError(message, -1)
}

/** The ending of a paged load into a pull-to-refresh list: by default, the list of [getPullView]. */
interface PullView : BaseView {
    fun getPullView(): PullRecyclerView? = null

    fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        getPullView()?.loadFinish(isRefresh, moreEnable)
    }

    fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        getPullView()?.loadError(isRefresh, message ?: "加载失败，点击重试")
    }

    /** Ends a pull, as [pullSuccess] or [pullError]. */
    fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) pullSuccess(isRefresh, moreEnable) else pullError(isRefresh, message, -1)
    }
}
