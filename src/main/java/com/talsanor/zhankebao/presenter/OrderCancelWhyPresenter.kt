package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.OrderCancelWhyContract

/** The reasons a buyer can give for cancelling. */
class OrderCancelWhyPresenter : BasePresenter<OrderCancelWhyContract.View>() {

    /** The reasons of kind [type] ("1": cancelling an unpaid order). */
    fun getCancelType(type: String) {
        request<MutableList<CancelType>>("order/cancelReasons", JsonObject().apply { addProperty("type", type) }) { list, _ ->
            view?.bindOrderCancelWhy(list ?: mutableListOf())
        }
    }

    fun loadOrderCancelWhy() = getCancelType("1")
}
