/*
 * Declares the paged view callback through which pages of Commodity items reach the screen.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.PullView

interface TjStoreCommodityListContract {
    interface View : PullView {
        fun bindCommodities(isRefresh: Boolean, commodities: MutableList<Commodity>?)
    }
}
