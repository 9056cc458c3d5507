package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.enum_.OrderRoleEnum

/** What a buyer or seller does to one order: cancel it, delete it from the own list, confirm its receipt. */
class OrderMenuPresenter : BasePresenter<OrderMenuContract.View>() {

    fun orderCancel(orderId: String?, reason: String) {
        request<Any>("order/cancel", JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("reason", reason)
        }) { _, msg -> view?.orderCancelSuccess(msg) }
    }

    /** Deletes the order from the list of [role] (the seller's for Sell, else the buyer's). */
    fun orderDelete(orderId: String?, role: OrderRoleEnum) {
        request<Any>("order/delete", JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("role", role.name)
        }) { _, msg -> view?.orderDeleteSuccess(msg) }
    }

    fun orderFinish(orderId: String?) {
        request<Any>("order/finish", JsonObject().apply { addProperty("orderId", orderId) }) { _, _ -> view?.orderFinishSuccess() }
    }
}
