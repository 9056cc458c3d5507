/*
 * A screen that is given each page of a goods list, with the pull ended through PullView.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.PullView

interface CommodityContract {
    interface View : PullView {
        fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?)
    }
}
