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
}
