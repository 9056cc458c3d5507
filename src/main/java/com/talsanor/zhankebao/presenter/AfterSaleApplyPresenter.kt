package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.AfterSaleApplyContract

class AfterSaleApplyPresenter : BasePresenter<AfterSaleApplyContract.View>() {

    /** The seller's answer to request afterSaleId: flag "1" agrees (with the return address), "2" refuses; a reason and photos. */
    fun post(json: JsonObject) {
        request<Any>("afterSale/audit", json) { _, msg -> view?.postSuccess(msg) }
    }
}
