/*
 * A goods item's reviews, bound page by page, with each pull ended through PullView.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.CommodityEvaluate
import com.selnotro.zhankebao.mvp.base.PullView

interface CommodityEvaluateContract {
    interface View : PullView {
        fun bindEvaluates(isRefresh: Boolean, list: List<CommodityEvaluate>?)
    }
}
