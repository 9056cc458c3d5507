package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Dynamic

/** The user's collections of one type, paged: posts and goods in articleDtos, shops in merchantShortDtos. */
interface CollectShopContract {
    interface View : PullView {
        fun bindData(isRefresh: Boolean, dynamic: Dynamic)
    }
}
