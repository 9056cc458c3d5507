/*
 * Reads the wallet balance and withdraws money from it, and each reply goes straight to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Balance
import com.talsanor.zhankebao.contract.CashedContract

class CashedPresenter : BasePresenter<CashedContract.View>() {

    fun loadBalance() {
        // The balance is passed on as received, null included.
        request<Balance>("balance/info") { balance, _ -> view?.bindBalance(balance) }
    }

    /** Cashes [money] out of the withdrawable balance. */
    fun cash(money: String) {
        // Only the server's message is used; the reply body is ignored.
        request<Any>("balance/withdraw", JsonObject().apply { addProperty("money", money) }) { _, msg ->
            view?.cashSuccess(msg)
        }
    }
}
