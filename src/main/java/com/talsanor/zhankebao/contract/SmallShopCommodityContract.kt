package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.CmtyShopGoods

/** The goods of a small store, by the tab they were added from, or those it recommends. */
interface SmallShopCommodityContract {
    interface View : PullView {
        fun bindShopCommodity(isRefresh: Boolean, data: List<BaseCommodity>?)

        fun bindCommodities(isRefresh: Boolean, commodities: List<CmtyShopGoods>?)
    }
}
