package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.OrderEvaluateContract

class OrderEvaluatePresenter : BasePresenter<OrderEvaluateContract.View>() {

    /** Saves a review of {orderId, goodsId, goodsSkuId, starNum, content, photos}. */
    fun saveMallGoodsEvaluate(params: JsonObject) {
        request<String>("evaluate/save", params) { mchUserId, msg -> view?.saveMallGoodsEvaluateSuccess(msg, mchUserId ?: "") }
    }
}
