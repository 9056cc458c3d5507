/*
 * Fetches the courier list and hands it to the view, or the error to showError.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.ExpressCompany
import com.talsanor.zhankebao.contract.LogisticsContract

class LogisticsCheckPresenter : BasePresenter<LogisticsContract.View>() {

    /** The couriers to pick from. */
    fun loadData() {
        // A null list becomes an empty mutable list, so bindData never gets null.
        requestList("express/companies", JsonObject(), ExpressCompany::class.java, { msg, code -> view?.showError(msg, code) }) { list, _ ->
            view?.bindData(list ?: mutableListOf())
        }
    }
}
