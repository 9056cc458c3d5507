package com.selnotro.zhankebao.mvp.base

/** What every contract's View can be told; code 1003 means the backend was not reached. */
interface BaseView {
    fun showError(error: String, code: Int) {
    }
}

/** The ending of a paged load into a pull-to-refresh list. */
interface PullView : BaseView {
    fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean)

    fun pullError(isRefresh: Boolean, message: String?, code: Int)
}
