package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.PostContract
import com.talsanor.zhankebao.bean.DynamicInfo

class PostPresenter : BasePresenter<PostContract.View>() {

    fun loadArticle(id: String) {
        request<DynamicInfo>("article/details", JsonObject().apply { addProperty("id", id) }) { info, _ ->
            info?.let { view?.bindArticle(it) }
        }
    }

    /** Saves a post {id (when editing), kind ("life" or "help"), title, content, photos}. */
    fun saveArticle(json: JsonObject) {
        request<String>("article/save", json) { id, msg -> view?.postSuccess(id, msg) }
    }

    fun loadCommodity(id: String) {
        request<CommodityDetailsData>("goods/details", JsonObject().apply { addProperty("id", id) }) { details, _ ->
            details?.let { view?.bindCommodity(it) }
        }
    }

    /** Saves one's goods {id (when editing), name, details, price, stock, photos, isVideo}. */
    fun saveCommodity(json: JsonObject) {
        request<String>("goods/save", json) { id, msg -> view?.postSuccess(id, msg) }
    }
}
