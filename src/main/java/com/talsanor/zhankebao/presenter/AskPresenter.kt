/*
 * Pages through one user's help posts and passes each page to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.AskContract

class AskPresenter : BasePresenter<AskContract.View>() {

    /** The help posts of user [userId], newest first. */
    fun loadData(isRefresh: Boolean, page: Int, userId: String) {
        val params = JsonObject().apply { addProperty("userId", userId); addProperty("kind", "help") }
        // The lambda's value is the post count, or zero when articleDtos is null, and it is handed
        // back to loadPull.
        loadPull<Dynamic>("article/list", isRefresh, page, params) { view?.bindData(isRefresh, it); it.articleDtos?.size ?: 0 }
    }
}
