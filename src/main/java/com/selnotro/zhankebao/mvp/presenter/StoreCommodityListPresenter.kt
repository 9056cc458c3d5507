package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.StoreCommodityListContract

class StoreCommodityListPresenter : BasePresenter<StoreCommodityListContract.View>() {

    /** A page of one store's goods: [params] hold its mchUserId and a keyword. */
    fun loadCommodities(params: JsonObject, isRefresh: Boolean, page: Int) {
        loadPage<Commodity>("goods/list", isRefresh, page, params.deepCopy()) { view?.bindCommodities(isRefresh, it) }
    }
}
