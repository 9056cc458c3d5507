package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.PayPasswordContract

class PayPasswordPresenter : BasePresenter<PayPasswordContract.View>() {

    /** Changes the payment password, proven by the old one. */
    fun alter(oldPassword: String, newPassword: String) {
        send("user/payPassword/alter", JsonObject().apply {
            addProperty("oldPassword", oldPassword)
            addProperty("newPassword", newPassword)
        })
    }

    /** Sets a new payment password, proven by the login password. */
    fun reset(password: String, newPassword: String) {
        send("user/payPassword/reset", JsonObject().apply {
            addProperty("password", password)
            addProperty("newPassword", newPassword)
        })
    }

    private fun send(path: String, params: JsonObject) {
        request<Any>(path, params) { _, msg -> view?.payPasswordSuccess(msg) }
    }
}
