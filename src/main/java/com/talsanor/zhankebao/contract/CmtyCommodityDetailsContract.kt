package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Evaluate

/** A user's posted goods item and its reviews, paged. */
interface CmtyCommodityDetailsContract {
    interface View : PullView {
        fun bindDetails(details: CommodityDetailsData?)

        fun bindEvaluate(isRefresh: Boolean, data: List<Evaluate>?)
    }
}
