/*
 * Loads one user's goods page by page and deletes a goods item by id, reporting each result to the
 * view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.SelfCommodityContract

class SelfCommodityPresenter : BasePresenter<SelfCommodityContract.View>() {

    /** The goods user [userId] has on sale, newest first. */
    fun loadCommodities(isRefresh: Boolean, page: Int, userId: String) {
        loadPull<Dynamic>("goods/mine", isRefresh, page, JsonObject().apply { addProperty("userId", userId) }) {
            view?.bindCommodities(isRefresh, it)
            // The page's article count is the lambda's result and goes back to loadPull; a null
            // list counts as 0.
            it.articleDtos?.size ?: 0
        }
    }

    fun deleteCommodities(id: String) {
        request<Any>("goods/delete", JsonObject().apply { addProperty("id", id) }) { _, msg -> view?.deleteCommoditiesSuccess(msg) }
    }
}
