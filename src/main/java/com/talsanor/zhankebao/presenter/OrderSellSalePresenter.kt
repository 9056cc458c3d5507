package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.contract.OrderSellSaleContract

class OrderSellSalePresenter : BasePresenter<OrderSellSaleContract.View>() {

    /** Page [page] of the after-sale requests made to the signed-in seller; pullResult's message is "2". */
    fun loadOrderSellSale(isRefresh: Boolean, page: Int) {
        val params = JsonObject().apply {
            addProperty("page", page)
            addProperty("size", PAGE_SIZE)
        }
        requestList("afterSale/sell/list", params, AfterSale::class.java, { msg, _ ->
            view?.pullResult(false, isRefresh, false, msg)
        }) { list, _ ->
            view?.bindOrderSellSale(isRefresh, list.orEmpty())
            view?.pullResult(true, isRefresh, (list?.size ?: 0) >= PAGE_SIZE, "2")
        }
    }

    /** Refunds the open after-sale request of order [orderId]. */
    fun tuiKuan(orderId: String) {
        request<Any>("afterSale/sell/refund", JsonObject().apply { addProperty("orderId", orderId) }) { _, msg ->
            view?.tuiKuanSuccess(msg)
        }
    }
}
