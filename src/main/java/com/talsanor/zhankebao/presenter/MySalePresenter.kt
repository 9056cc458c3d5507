package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.MySaleContract

class MySalePresenter : BasePresenter<MySaleContract.View>() {

    /** Page [page] of the signed-in seller's sold orders with [status] (all when null); [flag] drops the answers of earlier loads. */
    fun loadOrderSelf(isRefresh: Boolean, flag: Boolean, page: Int, status: String?) {
        if (flag) taskClear()
        val current = tasks
        val params = JsonObject().apply {
            addProperty("status", status)
            addProperty("page", page)
            addProperty("size", PAGE_SIZE)
        }
        requestList("order/sell/list", params, OrderSelf::class.java, { msg, _ ->
            if (current == tasks) view?.pullResult(false, isRefresh, false, msg)
        }) { list, _ ->
            if (current != tasks) return@requestList
            view?.bindOrderSelf(isRefresh, list)
            view?.pullResult(true, isRefresh, (list?.size ?: 0) >= PAGE_SIZE, "1")
        }
    }

    /** The shipment of order [orderId], for its buyer or seller; [flag] false keeps a failure quiet. */
    fun loadExpressUrl(orderId: String?, flag: Boolean) {
        val params = JsonObject().apply { addProperty("orderId", orderId) }
        request<ExpressUrl>("order/express", params, { msg, code -> if (flag) view?.showError(msg, code) }) { data, _ ->
            view?.bindExpressUrl(data)
        }
    }
}
