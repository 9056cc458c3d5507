package com.selnotro.zhankebao.mvp.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.SearchHistoryContract

/** Search suggestions, and the history the backend keeps for the user (or for guests). */
class SearchHistoryPresenter : BasePresenter<SearchHistoryContract.View>() {

    fun loadKeywords(text: String) {
        requestList("search/suggest", JsonObject().apply { addProperty("keyword", text) }, String::class.java,
            { msg, code -> view?.showError(msg, code) }) { list, _ -> view?.bindKeywordList(list) }
    }

    fun loadHistory(context: Context) {
        requestList("search/history", JsonObject(), String::class.java,
            { msg, code -> view?.showError(msg, code) }) { list, _ -> view?.bindHistory(list) }
    }

    fun clearHistory(context: Context) {
        request<Any>("search/history/clear") { _, _ -> loadHistory(context) }
    }

    /** Keeps [keyword] as the latest search; [reload] then shows the history again. */
    fun addHistory(context: Context, keyword: String, reload: Boolean) {
        request<Any>("search/history/add", JsonObject().apply { addProperty("keyword", keyword) }, { _, _ -> }) { _, _ ->
            if (reload) loadHistory(context)
        }
    }
}
