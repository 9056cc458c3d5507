/*
 * Fetches the goods of one paid order as a list and hands it to the view, or passes the error
 * message and code to showError.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.PaySuccessShareGoods
import com.talsanor.zhankebao.contract.PaySuccessShareGoodsContract

class PaySuccessShareGoodsPresenter : BasePresenter<PaySuccessShareGoodsContract.View>() {

    /** The goods of the paid order [orderId]. */
    fun loadData(orderId: String) {
        // A null list reaches bindData as an empty one.
        requestList("order/shareGoods", JsonObject().apply { addProperty("orderId", orderId) },
            PaySuccessShareGoods::class.java, { msg, code -> view?.showError(msg, code) }) { data, _ ->
            view?.bindData(data.orEmpty())
        }
    }
}
