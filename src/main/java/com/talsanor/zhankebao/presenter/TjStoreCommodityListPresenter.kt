package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.TjStoreCommodityListContract

class TjStoreCommodityListPresenter : BasePresenter<TjStoreCommodityListContract.View>() {

    /** A merchant's goods, paged: [params] {mchUserId, typeId}; typeId is the goods' tag, "tj" its recommended ones. */
    fun loadCommodities(isRefresh: Boolean, page: Int, params: JsonObject) {
        val query = params.deepCopy().apply { add("tag", get("typeId")) }
        loadPage<Commodity>("goods/list", isRefresh, page, query) { view?.bindCommodities(isRefresh, it) }
    }
}
