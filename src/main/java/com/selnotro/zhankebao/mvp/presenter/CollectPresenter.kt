/*
 * Sends a collect or drop of one item and tells the view the resulting state.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.CollectContract

class CollectPresenter : BasePresenter<CollectContract.View>() {

    /** Collects ([collect] true) or drops item [id] of [type] ("3" goods, "4" store, ...). */
    fun collect(type: String, id: String?, collect: Boolean) {
        val params = JsonObject().apply {
            addProperty("type", type)
            addProperty("id", id)
            addProperty("collect", collect)
        }
        // When the answer data is null the requested state is assumed; for example, collect true
        // with null data reports true. Errors go to the default showError.
        request<Boolean>("collect/change", params) { result, _ -> view?.collectSuccess(result ?: collect, type, id) }
    }
}
