package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.contract.OrderSelfSaleContract

/** The buyer's after-sale lists. */
class OrderSelfSalePresenter : BasePresenter<OrderSelfSaleContract.View>() {

    /**
     * Page [page] of list [position] of [source] ("mall" or "cmty") orders: 0 the goods that can
     * still be asked for, 1 the requests under way, 2 all requests. [flag] drops earlier answers.
     */
    fun loadOrderSelfSale(isRefresh: Boolean, flag: Boolean, page: Int, position: Int, source: String) {
        if (flag) taskClear()
        val query = orderQuery(source, null, page).apply { addProperty("position", position) }
        request<MutableList<AfterSale>>("order/afterSales", query, { msg, code ->
            view?.showError(msg, code)
            view?.orderSelfSalePullResult(false, isRefresh, false)
        }) { rows, _ ->
            view?.bindOrderSelfSale(isRefresh, rows ?: mutableListOf())
            view?.orderSelfSalePullResult(true, isRefresh, (rows?.size ?: 0) >= PAGE_SIZE)
        }
    }

    /** Withdraws request [id] while it is in review. */
    fun cancleAfterSaleRefund(id: String?) {
        request<Any>("order/afterSale/cancel", JsonObject().apply { addProperty("id", id) }) { _, msg -> view?.cancleSuccess(msg) }
    }

    /** Rewrites the [reason] of request [id] while it is in review. */
    fun editAfterSale(id: String?, reason: String) {
        request<Any>("order/afterSale/edit", JsonObject().apply {
            addProperty("id", id)
            addProperty("reason", reason)
        }) { _, msg -> view?.editSuccess(msg) }
    }
}
