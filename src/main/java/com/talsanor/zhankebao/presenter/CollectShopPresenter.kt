/*
 * Pages through the user's collections of one type and hands each page to the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.CollectShopContract

class CollectShopPresenter : BasePresenter<CollectShopContract.View>() {

    /** The user's collections of [type] ("1" life posts, "3" goods, "4" shops, "5" help posts), latest first. */
    fun loadData(isRefresh: Boolean, page: Int, type: String) {
        // The count handed back to loadPull adds posts and shops with nulls as zero: no
        // articleDtos and 3 merchantShortDtos gives 0 + 3 = 3.
        loadPull<Dynamic>("collect/list", isRefresh, page, JsonObject().apply { addProperty("type", type) }) {
            view?.bindData(isRefresh, it)
            (it.articleDtos?.size ?: 0) + (it.merchantShortDtos?.size ?: 0)
        }
    }
}
