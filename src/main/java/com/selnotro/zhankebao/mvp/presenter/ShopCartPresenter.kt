/*
 * Wraps the cart's backend calls: listing the cart by store, deleting SKUs, asking for the VIP
 * discount of the ticked goods and saving a line's amount. Each reply goes straight back to the
 * attached view.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.bean.UpgradeData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.ShopCartContract

class ShopCartPresenter : BasePresenter<ShopCartContract.View>() {

    /** The signed-in user's cart by store; the list shows it, empty or failed. */
    fun loadCommodities() {
        // On failure pullError gets the message and code. On success the stores are bound before
        // pullSuccess, so the list's state changes only after its data.
        requestList("cart/list", JsonObject(), ShopCartStore::class.java, { msg, code ->
            view?.pullError(true, msg, code)
        }) { stores, _ ->
            view?.bindCommodities(stores)
            view?.pullSuccess(true, false)
        }
    }

    fun delete(skuIds: JsonArray) {
        request<MutableList<String>>("cart/delete", JsonObject().apply { add("skuIds", skuIds) }) { data, _ ->
            view?.deleteSuccess(data)
        }
    }

    /** [goods]: the ticked {skuId, amount} pairs; nothing ticked hides the hint. */
    fun getVipDiscount(goods: JsonArray) {
        // An empty selection clears the hint without a request. The elvis to Unit lets the early
        // return type-check when no view is attached.
        if (goods.size() == 0) return view?.bindVipDiscount(null) ?: Unit
        // A failed request also clears the hint instead of showing an error.
        request<UpgradeData>("cart/vipDiscount", JsonObject().apply { add("goods", goods) }, { _, _ ->
            view?.bindVipDiscount(null)
        }) { data, _ -> view?.bindVipDiscount(data) }
    }

    fun amountEdit(skuId: String?, amount: Int) {
        val params = JsonObject().apply {
            addProperty("skuId", skuId)
            addProperty("amount", amount)
        }
        // If the reply has no number, the amount that was asked for is reported: asking for 3 with
        // a null reply reports 3.
        request<Int>("cart/amount", params) { data, _ -> view?.amountSaveSuccess(skuId, data ?: amount) }
    }
}
