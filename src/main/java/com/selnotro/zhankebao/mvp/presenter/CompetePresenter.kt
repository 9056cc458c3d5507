package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.SaleTime
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.base.PullView
import com.selnotro.zhankebao.mvp.contract.CompeteContract

/** Flash sales: sessions, a session's goods and the user's reminders. */
class CompetePresenter : BasePresenter<CompeteContract.View>() {

    // Answers of loads started before the last taskClear are dropped.

    /** Loads the sessions, then the first page of the session the view picks. */
    fun loadDate() {
        val current = tasks
        requestList("sale/sessions", JsonObject(), SaleTime::class.java, { msg, code ->
            if (current == tasks) (view as? PullView)?.pullError(true, msg, code)
        }) { list, _ ->
            if (current != tasks) return@requestList
            val code = view?.bindDate(list)
            if (code == null) {
                view?.bindCommodity(true, null)
                view?.pullSuccess(true, false)
            } else {
                loadCommodity(code, true, 1)
            }
        }
    }

    fun loadCommodity(code: String?, isRefresh: Boolean, page: Int) {
        val current = tasks
        val params = JsonObject().apply {
            addProperty("code", code)
            addProperty("page", page)
            addProperty("size", PAGE_SIZE)
        }
        requestList("sale/goods", params, Commodity::class.java, { msg, c ->
            if (current == tasks) view?.pullError(isRefresh, msg, c)
        }) { list, _ ->
            if (current != tasks) return@requestList
            view?.bindCommodity(isRefresh, list)
            view?.pullSuccess(isRefresh, (list?.size ?: 0) >= PAGE_SIZE)
        }
    }

    /** Sets ([remind] true) or cancels the reminder of goods [goodsId] in session [timeCode]. */
    fun remindChange(goodsId: String?, timeCode: String?, remind: Boolean) {
        val params = JsonObject().apply {
            addProperty("goodsId", goodsId)
            addProperty("timeCode", timeCode)
            addProperty("remind", remind)
        }
        request<Boolean>("sale/remind", params) { enable, _ -> view?.onRemindChange(goodsId, enable ?: remind) }
    }
}
