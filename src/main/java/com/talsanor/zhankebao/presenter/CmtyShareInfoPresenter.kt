/*
 * Asks the server for a post's share info and opens the share dialog, offering a delete action
 * only to the post's author. The life and help entry points differ only in which view callback
 * they give share as the delete action.
 */
package com.talsanor.zhankebao.presenter

import android.app.Activity
import com.google.gson.JsonObject
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.CmtyShareInfoContract

class CmtyShareInfoPresenter : BasePresenter<CmtyShareInfoContract.View>() {

    fun getLifeShareInfo(activity: Activity, id: String?, picUrl: String, title: String?, userId: String?) {
        share(id, userId) { view?.delLife() }
    }

    fun getHelpShareInfo(activity: Activity, id: String?, picUrl: String, title: String?, userId: String?) {
        share(id, userId) { view?.delHelp() }
    }

    /** Asks for the share of post [id]; its author [userId] may also delete it. */
    private fun share(id: String?, userId: String?, delete: () -> Unit) {
        request<ShareInfo>("share/article", JsonObject().apply { addProperty("id", id) }) { info, _ ->
            val own = userId != null && userId == YouMiApplication.loginData?.id
            // Non-authors get null instead of the delete action; a null share info opens no
            // dialog.
            info?.let { view?.showCmtyShareDialog(it, if (own) delete else null) }
        }
    }
}
