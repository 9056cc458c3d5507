package com.selnotro.zhankebao.mvp.base

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.selnotro.zhankebao.http.HttpClient

/** Holds the attached view and sends requests whose results reach it on the main thread. */
open class BasePresenter<V : BaseView> {

    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /** Posts [params] to [path]; errors go to [onError], by default the view's showError. */
    protected inline fun <reified T> request(
        path: String,
        params: JsonObject = JsonObject(),
        noinline onError: (msg: String, code: Int) -> Unit = { msg, code -> view?.showError(msg, code) },
        noinline onSuccess: (data: T?, msg: String) -> Unit
    ) {
        val task = tasks
        HttpClient.post(path, params, object : TypeToken<T>() {}.type,
            { data: T?, msg: String -> if (task == tasks) onSuccess(data, msg) },
            { msg, code -> if (task == tasks) onError(msg, code) })
    }

    /** Requests sent before this call no longer reach the view. */
    var tasks = 0
        private set

    fun taskClear() {
        tasks++
    }

    /**
     * Loads page [page] of [path] into a [PullView]: [bind] gets the answer and gives its row
     * count, then the view's pullResult ends the pull.
     */
    protected inline fun <reified T> loadPull(
        path: String,
        isRefresh: Boolean,
        page: Int,
        params: JsonObject = JsonObject(),
        noinline bind: (data: T) -> Int
    ) {
        params.addProperty("page", page)
        params.addProperty("size", PAGE_SIZE)
        request<T>(path, params, { msg, _ -> (view as? PullView)?.pullResult(false, isRefresh, false, msg) }) { data, _ ->
            val rows = data?.let(bind) ?: 0
            (view as? PullView)?.pullResult(true, isRefresh, rows >= PAGE_SIZE, null)
        }
    }

    /** [request] for a list of [type]: a reified type nested in another loses its argument. */
    fun <T> requestList(
        path: String,
        params: JsonObject,
        type: Class<T>,
        onError: (msg: String, code: Int) -> Unit,
        onSuccess: (data: MutableList<T>?, msg: String) -> Unit
    ) {
        HttpClient.post(path, params, TypeToken.getParameterized(List::class.java, type).type, onSuccess, onError)
    }

    /** Loads one page of a list into a [PullView]: [bind] gets the rows, then the pull ends. */
    protected inline fun <reified T> loadPage(
        path: String,
        isRefresh: Boolean,
        page: Int,
        params: JsonObject = JsonObject(),
        noinline bind: (rows: MutableList<T>?) -> Unit
    ) {
        params.addProperty("page", page)
        params.addProperty("size", PAGE_SIZE)
        requestList(path, params, T::class.java, { msg, code ->
            (view as? PullView)?.pullError(isRefresh, msg, code)
        }) { rows, _ ->
            bind(rows)
            (view as? PullView)?.pullSuccess(isRefresh, (rows?.size ?: 0) >= PAGE_SIZE)
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
