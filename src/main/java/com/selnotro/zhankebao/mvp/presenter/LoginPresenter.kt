/*
 * Sends the phone number and password to "user/login" as a JSON body. It tells the attached view
 * either the signed-in user or an error.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.LoginContract

class LoginPresenter : BasePresenter<LoginContract.View>() {

    fun login(phone: String, password: String) {
        val params = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("password", password)
        }
        // A null user counts as failure: the message goes to showError with code -1, whatever code
        // the backend gave.
        request<UserInfo>("user/login", params) { user, msg ->
            if (user == null) view?.showError(msg, -1) else view?.loginSuccess(user)
        }
    }
}
