package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.SalePostContract

class SalePostPresenter : BasePresenter<SalePostContract.View>() {

    /** Files an after-sale request for one goods line, or edits request "id" while it awaits the seller. */
    fun post(json: JsonObject) {
        request<Any>("afterSale/save", json) { _, msg -> view?.postSuccess(msg) }
    }
}
