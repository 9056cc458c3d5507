/*
 * Loads one goods item's details and keeps the last successful answer for getDetails; it also adds
 * a sku to the cart.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.CommodityDetailsContract

class CommodityDetailsPresenter : BasePresenter<CommodityDetailsContract.View>() {

    /**
     * Set only by a successful load, so a failed load leaves the earlier details in place.
     */
    private var details: CommodityDetailsData? = null

    /** The details last loaded. */
    fun getDetails(): CommodityDetailsData? = details

    fun loadDetails(id: String?) {
        request<CommodityDetailsData>("goods/details", JsonObject().apply { addProperty("id", id) }) { data, _ ->
            details = data
            view?.bindDetails(data)
        }
    }

    fun addShopCart(goodsId: String?, skuId: String?, count: Int) {
        val params = JsonObject().apply {
            addProperty("goodsId", goodsId)
            addProperty("skuId", skuId)
            addProperty("amount", count)
        }
        // The count is sent as "amount". The Int answer is ignored, and only msg reaches
        // addShopCartSuccess.
        request<Int>("cart/add", params) { _, msg -> view?.addShopCartSuccess(msg) }
    }
}
