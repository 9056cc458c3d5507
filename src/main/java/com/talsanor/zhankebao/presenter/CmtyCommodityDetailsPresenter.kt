/*
 * Loads one goods item's details with a single request and pages through its evaluations with
 * loadPull, both keyed by the same id.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Evaluate
import com.talsanor.zhankebao.contract.CmtyCommodityDetailsContract

class CmtyCommodityDetailsPresenter : BasePresenter<CmtyCommodityDetailsContract.View>() {

    fun loadDetails(id: String?) {
        // A null id goes out as JSON null, and the details reach bindDetails unchecked.
        request<CommodityDetailsData>("goods/details", JsonObject().apply { addProperty("id", id) }) { data, _ -> view?.bindDetails(data) }
    }

    fun loadEvaluate(id: String?, isRefresh: Boolean, page: Int) {
        loadPull<MutableList<Evaluate>>("goods/evaluations", isRefresh, page, JsonObject().apply { addProperty("id", id) }) {
            view?.bindEvaluate(isRefresh, it)
            // The page's row count is the lambda's value, handed back to loadPull.
            it.size
        }
    }
}
