/*
 * Loads one order's details and reports the end of the pull to the view on both success and
 * failure.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.contract.OrderDetailsContract

class OrderDetailsPresenter : BasePresenter<OrderDetailsContract.View>() {

    fun loadOrderDetails(isRefresh: Boolean, orderId: String?) {
        request<OrderInfo>("order/details", JsonObject().apply { addProperty("orderId", orderId) }, { msg, code ->
            view?.showError(msg, code)
            // On failure the error is shown and the pull is closed as failed with msg.
            view?.pullResult(false, isRefresh, false, msg)
        }) { info, _ ->
            view?.bindOrderDetails(info)
            // Success passes a null message and no more pages.
            view?.pullResult(true, isRefresh, false, null)
        }
    }
}
