package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Fans

interface CmtyMembersContract {
    interface View : PullView {
        fun bindFans(isRefresh: Boolean, fans: List<Fans>?)

        fun removeCmtyMemberSuccess(msg: String) {
        }

        fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        }

        override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) = pullResult(true, isRefresh, moreEnable, null)

        override fun pullError(isRefresh: Boolean, message: String?, code: Int) = pullResult(false, isRefresh, false, message)
    }
}
