/*
 * A paged member list binds each page of Fans, which may be null, with isRefresh for a refresh.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Fans

interface CmtyMembersContract {
    interface View : PullView {
        fun bindFans(isRefresh: Boolean, fans: List<Fans>?)

        /**
         * The default body does nothing, so only views that remove members need to override it.
         */
        fun removeCmtyMemberSuccess(msg: String) {
        }
    }
}
