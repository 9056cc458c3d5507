package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Evaluates
import com.talsanor.zhankebao.contract.EvaluatesContract

class EvaluatesPresenter : BasePresenter<EvaluatesContract.View>() {

    /** The goods lines of the buyer's order [orderId], each with whether it was reviewed. */
    fun loadData(orderId: String?, isRefresh: Boolean, page: Int) {
        val params = JsonObject().apply { addProperty("orderId", orderId) }
        loadPage<Evaluates>("evaluate/goods", isRefresh, page, params) { view?.bindData(isRefresh, it) }
    }
}
