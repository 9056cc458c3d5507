/*
 * Loads the invitation reward info and pages through invited friends. The friends page builds its
 * own page and size params and calls pullError or pullSuccess itself instead of using loadPull.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.InviteFriends
import com.talsanor.zhankebao.bean.InviteSheZhang
import com.talsanor.zhankebao.contract.InviteSheZhangContract

class InviteSheZhangPresenter : BasePresenter<InviteSheZhangContract.View>() {

    /** The invitation rewards. */
    fun loadData() {
        // The reward info reaches loadDataSuccess even when null.
        request<InviteSheZhang>("invite/info") { data, _ -> view?.loadDataSuccess(data) }
    }

    /** A page of the invited friends; [type] 0: every friend the user invited. */
    fun loadInviteFriends(isRefresh: Boolean, page: Int, type: Int) {
        val params = JsonObject().apply {
            addProperty("type", type)
            addProperty("page", page)
            addProperty("size", PAGE_SIZE)
        }
        request<InviteFriends>("invite/friends", params, { msg, code ->
            view?.pullError(isRefresh, msg, code)
        }) { data, _ ->
            val friends = data ?: InviteFriends(emptyList())
            view?.bindInviteFriends(isRefresh, friends)
            // More pages are signalled only for a full page of at least PAGE_SIZE rows; anything
            // shorter, zero included, ends paging.
            view?.pullSuccess(isRefresh, (friends.friends?.size ?: 0) >= PAGE_SIZE)
        }
    }
}
