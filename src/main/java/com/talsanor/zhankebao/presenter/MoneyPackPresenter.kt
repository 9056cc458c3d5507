package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Balance
import com.talsanor.zhankebao.bean.BalanceSummary
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.MoneyPackContract

class MoneyPackPresenter : BasePresenter<MoneyPackContract.View>() {

    /**
     * Loads the wallet, then the income of [period] ("1" today, "2" yesterday, "3" this month,
     * "4" last month) for [type] (empty or null: every type), and ends the pull. A failure of the
     * [first] load is also shown as an error.
     */
    fun loadInfo(isRefresh: Boolean, first: Boolean, period: String, type: String?) {
        val fail: (String, Int) -> Unit = { msg, code ->
            view?.pullError(isRefresh, msg, code)
            if (first) view?.showError(msg, code)
        }
        request<Balance>("balance/info", onError = fail) { balance, _ ->
            view?.bindInfo(balance)
            val params = JsonObject().apply {
                addProperty("period", period)
                addProperty("type", type ?: "")
            }
            request<BalanceSummary>("balance/summary", params, fail) { summary, _ ->
                view?.bindTypeInfo(summary)
                view?.pullSuccess(isRefresh, false)
            }
        }
    }

    /** The income types to filter by. */
    fun loadType() {
        request<MutableList<CancelType>>("balance/types") { types, _ -> view?.loadTypeSuccess(types) }
    }
}
