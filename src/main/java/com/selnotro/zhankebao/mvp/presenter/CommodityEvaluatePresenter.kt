/*
 * Loads a goods item's reviews one page at a time through loadPage, PAGE_SIZE rows per page.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.CommodityEvaluate
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.CommodityEvaluateContract

/** The reviews of one goods item, newest first. */
class CommodityEvaluatePresenter : BasePresenter<CommodityEvaluateContract.View>() {

    fun loadEvaluates(goodsId: String?, isRefresh: Boolean, page: Int) {
        // The goods id goes as "id". A full page of 10 rows keeps loading more enabled, while, for
        // example, 7 rows ends the list.
        loadPage<CommodityEvaluate>("goods/evaluations", isRefresh, page, JsonObject().apply { addProperty("id", goodsId) }) {
            view?.bindEvaluates(isRefresh, it)
        }
    }
}
