package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Dynamic

/** A user's goods on sale, paged, and deleting one's own. */
interface SelfCommodityContract {
    interface View : PullView {
        fun bindCommodities(isRefresh: Boolean, dynamic: Dynamic)

        fun deleteCommoditiesSuccess(msg: String)
    }
}
