/*
 * Loads a post's details and comments, and sends new comments; each call loads a page of comments,
 * and the details only on request.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Comment
import com.talsanor.zhankebao.bean.DynamicInfo
import com.talsanor.zhankebao.contract.DynamicDetailsContract

class DynamicDetailsPresenter : BasePresenter<DynamicDetailsContract.View>() {

    /** Page [page] of post [id]'s comments, newest first; [withDetails] loads the post too. */
    fun loadComments(isRefresh: Boolean, withDetails: Boolean, page: Int, id: String?) {
        // Pass withDetails false when only a further comments page is wanted, so the post is not
        // fetched again.
        if (withDetails) {
            request<DynamicInfo>("article/details", JsonObject().apply { addProperty("id", id) }) { data, _ ->
                data?.let { view?.bindDetails(it) }
            }
        }
        loadPull<MutableList<Comment>>("article/comments", isRefresh, page, JsonObject().apply { addProperty("id", id) }) {
            view?.bindComments(isRefresh, it)
            // The comment count is the lambda's value, handed back to loadPull.
            it.size
        }
    }

    fun postComments(id: String?, content: String) {
        val params = JsonObject().apply { addProperty("id", id); addProperty("content", content) }
        // The reply and its message are both ignored; the view only learns the comment was
        // accepted.
        request<Any>("article/comment", params) { _, _ -> view?.postCommentsSuccess() }
    }
}
