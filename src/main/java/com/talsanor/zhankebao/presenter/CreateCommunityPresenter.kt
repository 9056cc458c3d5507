package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CraeteCommunity
import com.talsanor.zhankebao.contract.CreateCommunityContract
import com.talsanor.zhankebao.event.EditCommunityEvent
import org.greenrobot.eventbus.EventBus

class CreateCommunityPresenter : BasePresenter<CreateCommunityContract.View>() {

    /**
     * With no [id], creates a community and makes the user its creator; with an [id], saves the
     * community's name and address, and [introduce] unless null. A saved edit posts [EditCommunityEvent].
     */
    fun craeteCommunity(name: String?, lng: String?, lat: String?, address: String?, introduce: String?, id: String?) {
        val params = JsonObject().apply {
            addProperty("name", name)
            addProperty("lng", lng)
            addProperty("lat", lat)
            addProperty("address", address)
            addProperty("introduce", introduce)
            addProperty("id", id)
        }
        request<CraeteCommunity>("community/save", params) { data, _ ->
            if (id != null) EventBus.getDefault().post(EditCommunityEvent())
            view?.craeteCommunitySuccess(data ?: CraeteCommunity(id))
        }
    }
}
