/*
 * Loads one community's details and lets the user quit it, each through a single request whose
 * reply goes to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CmtyDetails
import com.talsanor.zhankebao.contract.CommunityManagerContract

class CommunityManagerPresenter : BasePresenter<CommunityManagerContract.View>() {

    fun loadDetails(cmtyId: String?) {
        val params = JsonObject().apply { addProperty("cmtyId", cmtyId) }
        // Null details are dropped rather than passed to bindDetails.
        request<CmtyDetails>("community/details", params) { data, _ -> data?.let { view?.bindDetails(it) } }
    }

    /** The user leaves the community [cmtyId]. */
    fun quitCommunity(cmtyId: String) {
        val params = JsonObject().apply { addProperty("cmtyId", cmtyId) }
        // Only the server's message reaches the view on success.
        request<Any>("community/quit", params) { _, msg -> view?.quitCommunitySuccess(msg) }
    }
}
