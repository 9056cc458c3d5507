package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.DynamicInfo

/** Writing posts: a life or help post, or one's own goods; editing loads the item first. */
interface PostContract {
    interface View : BaseView {
        fun bindArticle(info: DynamicInfo) {
        }

        fun bindCommodity(details: CommodityDetailsData) {
        }

        /** Saved; [id] is the post's. */
        fun postSuccess(id: String?, msg: String)
    }
}
