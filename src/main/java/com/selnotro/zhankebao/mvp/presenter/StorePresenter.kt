/*
 * Loads a store's info by mchUserId and a topic's details by id, each from its own endpoint. A
 * non-null reply is bound to the view, and a null id is still sent as a JSON null.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.StoreInfo
import com.selnotro.zhankebao.bean.TopicDetails
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.StoreContract

class StorePresenter : BasePresenter<StoreContract.View>() {

    fun loadStore(mchUserId: String?) {
        request<StoreInfo>("store/info", JsonObject().apply { addProperty("mchUserId", mchUserId) }) { store, _ ->
            store?.let { view?.bindStore(it) }
        }
    }

    fun loadTopic(id: String?) {
        request<TopicDetails>("topic/details", JsonObject().apply { addProperty("id", id) }) { topic, _ ->
            topic?.let { view?.bindTopic(it) }
        }
    }
}
