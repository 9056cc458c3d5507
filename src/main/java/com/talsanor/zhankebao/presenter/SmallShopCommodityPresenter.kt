/*
 * Loads paged store goods from "shop/goods", either one user's recommended goods or those of one
 * tab, through one loader whose query keys depend on whether recommend is given.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.SmallShopCommodityContract

class SmallShopCommodityPresenter : BasePresenter<SmallShopCommodityContract.View>() {

    /** The goods the store of user [userId] recommends. */
    fun loadShopRecommend(userId: String?, isRefresh: Boolean, page: Int, keyWord: String) = load(userId, "1", isRefresh, page, keyWord)

    /** The store's goods added from tab [flag] ("0" own goods, "1" the platform's picks, "2" nearby). */
    fun loadShopCommodity(flag: String?, isRefresh: Boolean, page: Int, keyWord: String) = load(flag, null, isRefresh, page, keyWord)

    private fun load(flag: String?, recommend: String?, isRefresh: Boolean, page: Int, keyWord: String) {
        val params = JsonObject().apply {
            // With recommend "1" the first argument, a userId, goes under "userId"; with recommend
            // null it goes under "type", and "recommend" is sent as JSON null.
            addProperty(if (recommend == null) "type" else "userId", flag)
            addProperty("recommend", recommend)
            addProperty("keyWord", keyWord)
        }
        loadPage<BaseCommodity>("shop/goods", isRefresh, page, params) { view?.bindShopCommodity(isRefresh, it) }
    }
}
