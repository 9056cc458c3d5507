package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.CommodityContract

class CommodityPresenter : BasePresenter<CommodityContract.View>() {

    /** A page of goods; [params] filter (keyword, source, tag, categoryId) and sort (orderType, order). */
    fun loadCommodities(isRefresh: Boolean, page: Int, params: JsonObject) {
        loadPage<Commodity>("goods/list", isRefresh, page, params.deepCopy()) { view?.bindCommodities(isRefresh, it) }
    }
}
