/*
 * Loads one community order's details and hands them to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.contract.OrderDetailsCommunityContract

class OrderDetailsCommunityPresenter : BasePresenter<OrderDetailsCommunityContract.View>() {

    /** Errors go to the view's showError. */
    fun loadOrderDetails(orderId: String?, isRefresh: Boolean) {
        // Unlike OrderDetailsPresenter, no error callback or pull result is given here; the
        // details go to bindOrderDetails as received, null included.
        request<OrderInfo>("order/details", JsonObject().apply { addProperty("orderId", orderId) }) { info, _ ->
            view?.bindOrderDetails(info)
        }
    }
}
