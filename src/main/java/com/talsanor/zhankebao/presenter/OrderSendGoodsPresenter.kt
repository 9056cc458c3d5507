/*
 * Sends the shipment details of one paid order to "order/send" and tells the view once the request
 * succeeds; nothing is kept between calls.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.OrderSendGoodsContract

class OrderSendGoodsPresenter : BasePresenter<OrderSendGoodsContract.View>() {

    /** Ships paid order [orderId] with courier [expressType] and tracking code [expressCode]. */
    fun orderSendGoods(orderId: String, expressType: String, expressCode: String) {
        val params = JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("expressType", expressType)
            addProperty("expressCode", expressCode)
        }
        // The answer's data and message are both ignored; only the fact of success reaches the
        // view.
        request<Any>("order/send", params) { _, _ -> view?.orderSendGoodsSuccess() }
    }
}
