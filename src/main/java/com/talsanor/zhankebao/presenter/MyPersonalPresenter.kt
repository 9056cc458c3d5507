package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.UserStore
import com.talsanor.zhankebao.contract.MyPersonalContract

class MyPersonalPresenter : BasePresenter<MyPersonalContract.View>() {

    /** User [userId]'s page with its counts ([type] "2": a user's, not a store's). */
    fun loadNum(isRefresh: Boolean, userId: String?, type: String) {
        val params = JsonObject().apply { addProperty("userId", userId); addProperty("type", type) }
        request<UserStore>("user/store", params) { user, _ -> user?.let { view?.bindNum(it) } }
    }
}
