package com.talsanor.zhankebao.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract

class InviteShareLinkShareInfoPresenter : BasePresenter<InviteShareLinkShareInfoContract.View>() {

    /** Asks for the link to user [userId]'s page. */
    fun getMyPersonalShareInfo(context: Context, title: String, content: String, userId: String?) {
        request<ShareInfo>("share/user", JsonObject().apply { addProperty("userId", userId) }) { info, _ ->
            info?.let { view?.showShareDialog(it, it.url, null) }
        }
    }

    /** Asks for the signed-in user's link that makes a friend a VIP member (president) under them. */
    fun getSheZhangShareInfo(context: Context, title: String, content: String) {
        invite("president")
    }

    /** Asks for the signed-in user's link that brings a friend into the app under them. */
    fun getFriendShareInfo(context: Context) {
        invite("friend")
    }

    private fun invite(type: String) {
        request<ShareInfo>("share/invite", JsonObject().apply { addProperty("type", type) }) { info, _ ->
            info?.let { view?.showShareDialog(it, it.url, null) }
        }
    }
}
