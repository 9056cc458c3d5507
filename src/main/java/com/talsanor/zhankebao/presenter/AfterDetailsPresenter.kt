package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.AfterSaleDetails
import com.talsanor.zhankebao.contract.AfterDetailsContract

class AfterDetailsPresenter : BasePresenter<AfterDetailsContract.View>() {

    /** After-sale request [saleId], or else the latest request of order [orderId], for its buyer or seller. */
    fun loadData(saleId: String?, orderId: String? = null) {
        val params = JsonObject().apply {
            addProperty("id", saleId)
            addProperty("orderId", orderId)
        }
        request<AfterSaleDetails>("afterSale/details", params) { data, _ -> data?.let { view?.bindData(it) } }
    }
}
