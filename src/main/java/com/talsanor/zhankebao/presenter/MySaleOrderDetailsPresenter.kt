/*
 * Loads one sold order's details and ends the view's pull on both success and failure.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.contract.MySaleOrderDetailsContract

class MySaleOrderDetailsPresenter : BasePresenter<MySaleOrderDetailsContract.View>() {

    /** One order the signed-in user sold. */
    fun loadOrderDetails(isRefresh: Boolean, orderId: String?) {
        val params = JsonObject().apply { addProperty("orderId", orderId) }
        request<OrderInfo>("order/details", params, { msg, code ->
            view?.showError(msg, code)
            // A failure both shows the error and reports a failed pull carrying msg.
            view?.pullResult(false, isRefresh, false, msg)
        }) { data, _ ->
            view?.bindOrderDetails(data)
            // hasMore is false in both branches because a single order has no further pages.
            view?.pullResult(true, isRefresh, false, null)
        }
    }
}
