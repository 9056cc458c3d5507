/*
 * Handles the checkout's backend calls. loadConfirm asks "order/confirm" for the goods and totals
 * of a list of SKUs. createOrder sends the same SKUs to "order/create" with the address, note,
 * source and cart flag. The confirm reply reaches the view even when null, while a created order
 * reaches it only when present.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.OrderConfirmData
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.OrderConfirmContract

class OrderConfirmPresenter : BasePresenter<OrderConfirmContract.View>() {

    /** The goods and totals of [skus] ([{skuId, amount}]). */
    fun loadConfirm(skus: JsonArray) {
        // bindConfirm is called with null too, so the view must fill its fields with defaults.
        request<OrderConfirmData>("order/confirm", JsonObject().apply { add("skus", skus) }) { data, _ -> view?.bindConfirm(data) }
    }

    /** Creates the unpaid order; [orderSource] "1" mall, "2" community; [fromCart] empties those cart lines. */
    fun createOrder(skus: JsonArray, addressId: String?, remark: String, orderSource: String, fromCart: Boolean) {
        val params = JsonObject().apply {
            add("skus", skus)
            // A null addressId is written by Gson as a JSON null rather than left out.
            addProperty("addressId", addressId)
            addProperty("remark", remark)
            addProperty("orderSource", orderSource)
            addProperty("fromCart", fromCart)
        }
        request<OrderCreateData>("order/create", params) { data, _ -> data?.let { view?.createSuccess(it) } }
    }
}
