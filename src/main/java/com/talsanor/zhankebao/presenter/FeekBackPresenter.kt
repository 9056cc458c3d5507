/*
 * Loads the feedback types and submits a feedback, and each reply goes to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.FeekBackContract

class FeekBackPresenter : BasePresenter<FeekBackContract.View>() {

    fun loadType() {
        // The type list is passed on as received, possibly null.
        request<MutableList<CancelType>>("feedback/types") { types, _ -> view?.loadTypeSuccess(types) }
    }

    /** Sends a feedback of {type, content, photos}. */
    fun saveFeekBack(json: JsonObject) {
        // The JSON is sent exactly as the caller built it.
        request<Any>("feedback/save", json) { _, msg -> view?.saveFeekBackSuccess(msg) }
    }
}
