/*
 * Fetches the evaluation of one goods item in one order and shows it.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Evaluate
import com.talsanor.zhankebao.contract.OrderEvaluateDetailsContract

class OrderEvaluateDetailsPresenter : BasePresenter<OrderEvaluateDetailsContract.View>() {

    fun getMallGoodsEvaluate(orderId: String?, goodsId: String?) {
        val params = JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("goodsId", goodsId)
        }
        // Both ids are sent as given, with null as JSON null; a null reply is dropped before
        // bindMallGoodsEvaluate.
        request<Evaluate>("evaluate/details", params) { evaluate, _ -> evaluate?.let { view?.bindMallGoodsEvaluate(it) } }
    }
}
