package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CmtyShopSelGoods

/** Adds picked goods to the signed-in user's small store. */
interface ChooseSearchCommodityContract {
    interface View : BaseView {
        fun addCmtyShopGoodsSuccess(msg: String)

        fun bindCommodities(isRefresh: Boolean, commodities: MutableList<CmtyShopSelGoods>?)
    }
}
