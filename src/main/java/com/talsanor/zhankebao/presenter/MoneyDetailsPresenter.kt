/*
 * Pages through the balance records filtered by flow and passes each page to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.BalanceInfo
import com.talsanor.zhankebao.contract.MoneyDetailsContract

class MoneyDetailsPresenter : BasePresenter<MoneyDetailsContract.View>() {

    /** [flow]: "0" all records, "1" income, "-1" expense. */
    fun loadMoneyDetails(isRefresh: Boolean, page: Int, flow: String) {
        val params = JsonObject().apply { addProperty("flow", flow) }
        // The flow value goes out as a string, for example "-1", not as a number.
        loadPage<BalanceInfo>("balance/details", isRefresh, page, params) {
            view?.bindMonetDetails(isRefresh, it)
        }
    }
}
