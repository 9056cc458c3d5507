/*
 * Deletes one help post by id and reports the server's message.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.DelHelpContract

class DelHelpPresenter : BasePresenter<DelHelpContract.View>() {

    fun del(id: String) {
        // The same article/delete endpoint is used for life posts too.
        request<Any>("article/delete", JsonObject().apply { addProperty("id", id) }) { _, msg -> view?.delSuccess(msg) }
    }
}
