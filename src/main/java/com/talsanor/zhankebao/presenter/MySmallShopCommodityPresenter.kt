/*
 * Deletes goods from the user's store and toggles whether goods are recommended, reporting the
 * server's message each time.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.MySmallShopCommodityContract

class MySmallShopCommodityPresenter : BasePresenter<MySmallShopCommodityContract.View>() {

    fun delectCmtyShopGoods(id: String) {
        // Only msg reaches the view.
        request<Any>("shop/goods/delete", JsonObject().apply { addProperty("id", id) }) { _, msg -> view?.delectCmtyShopGoodsSuccess(msg) }
    }

    /** [type] "1" recommends goods [id], "0" stops recommending it. */
    fun canceCmtyShopGoods(id: String, type: String) {
        // The type argument is sent under the key recommend, for example "0" to stop recommending.
        val params = JsonObject().apply { addProperty("id", id); addProperty("recommend", type) }
        request<Any>("shop/goods/recommend", params) { _, msg -> view?.canceCmtyShopGoodsSuccess(msg) }
    }
}
