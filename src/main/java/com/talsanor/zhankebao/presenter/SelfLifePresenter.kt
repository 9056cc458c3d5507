/*
 * Loads one user's posts of kind "life" page by page and binds each page to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.SelfLifeContract

class SelfLifePresenter : BasePresenter<SelfLifeContract.View>() {

    /** The life posts of user [userId], newest first. */
    fun loadData(isRefresh: Boolean, page: Int, userId: String) {
        val params = JsonObject().apply { addProperty("userId", userId); addProperty("kind", "life") }
        // The lambda binds the page, then returns its article count to loadPull, 0 when
        // articleDtos is null.
        loadPull<Dynamic>("article/list", isRefresh, page, params) { view?.bindData(isRefresh, it); it.articleDtos?.size ?: 0 }
    }
}
