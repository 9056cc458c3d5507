/*
 * Each loaded page arrives as one Dynamic through bindData, flagged by isRefresh.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Dynamic

/** A user's life posts, paged. */
interface SelfLifeContract {
    interface View : PullView {
        fun bindData(isRefresh: Boolean, dynamic: Dynamic)
    }
}
