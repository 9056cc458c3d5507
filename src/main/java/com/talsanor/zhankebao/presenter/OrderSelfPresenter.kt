package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.OrderSelfContract

/** The buyer's orders of one kind: [source] "mall", "cmty", "union" (outside platforms) or "card" (credit cards). */
class OrderSelfPresenter(private val source: String = "mall") : BasePresenter<OrderSelfContract.View>() {

    /** Page [page] of the orders with [status] (null: all); [flag] (a new tab) drops the answers of earlier loads. */
    fun loadOrderSelf(isRefresh: Boolean, flag: Boolean, page: Int, status: String?) {
        if (flag) taskClear()
        request<MutableList<OrderSelf>>("order/list", orderQuery(source, status, page), { msg, code ->
            view?.showError(msg, code)
            view?.orderSelfPullResult(false, isRefresh, false)
        }) { rows, _ ->
            view?.bindOrderSelf(isRefresh, rows)
            view?.orderSelfPullResult(true, isRefresh, (rows?.size ?: 0) >= PAGE_SIZE)
        }
    }
}

/** The query of one page of the buyer's orders. */
internal fun orderQuery(source: String, status: String?, page: Int) = JsonObject().apply {
    addProperty("source", source)
    addProperty("status", status)
    addProperty("page", page)
    addProperty("size", BasePresenter.PAGE_SIZE)
}
