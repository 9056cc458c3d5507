/*
 * Sends the goods picked in a search to the user's store and reports the server's message to the
 * view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.ChooseSearchCommodityContract

class ChooseSearchCommodityPresenter : BasePresenter<ChooseSearchCommodityContract.View>() {

    /** Adds goods [goodsIds] (comma-separated) picked on tab [type] to the store. */
    fun addCmtyShopGoods(goodsIds: String, type: String) {
        val params = JsonObject().apply { addProperty("goodsIds", goodsIds); addProperty("type", type) }
        // The reply body is discarded; only msg reaches addCmtyShopGoodsSuccess.
        request<Any>("shop/goods/add", params) { _, msg -> view?.addCmtyShopGoodsSuccess(msg) }
    }
}
