/*
 * Loads paged goods lists for the store's pick screen from three sources that differ only in path
 * and extra query keys; all three share one private loader that adds the keyword and binds each
 * page.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.SmallShopChooseCommodityContract

class SmallShopChooseCommodityPresenter : BasePresenter<SmallShopChooseCommodityContract.View>() {

    /** The platform's goods with tag [tag]. */
    fun loadShopChooseRecommend(tag: String, isRefresh: Boolean, page: Int, keyWord: String?) =
        load("shop/choose/recommend", isRefresh, page, keyWord) { addProperty("tag", tag) }

    /** The signed-in user's own goods. */
    fun loadShopChooseCommodity(isRefresh: Boolean, page: Int, keyWord: String?) =
        load("shop/choose/mine", isRefresh, page, keyWord) {}

    /** Users' goods posted near [latitude], [longitude]. */
    fun loadShopNearChooseCommodity(isRefresh: Boolean, page: Int, latitude: String, longitude: String, keyWord: String?) =
        load("shop/choose/near", isRefresh, page, keyWord) { addProperty("lat", latitude); addProperty("lng", longitude) }

    private fun load(path: String, isRefresh: Boolean, page: Int, keyWord: String?, more: JsonObject.() -> Unit) {
        // keyWord goes in first, then more() adds the source's keys to the same object; for the
        // near list the query is {keyWord, lat, lng}, and a null keyWord is sent as JSON null.
        val params = JsonObject().apply { addProperty("keyWord", keyWord); more() }
        loadPage<BaseCommodity>(path, isRefresh, page, params) { view?.bindShopChooseCommodity(isRefresh, it) }
    }
}
