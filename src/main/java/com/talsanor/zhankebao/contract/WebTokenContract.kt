package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

/** A short-lived token that signs the user in on the web pages. */
interface WebTokenContract {
    interface View : BaseView {
        fun bindData(token: String)
    }
}
