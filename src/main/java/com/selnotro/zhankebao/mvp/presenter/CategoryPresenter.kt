/*
 * Loads the child categories of one parent, and each load ends in exactly one bindCategories call
 * for that parent.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Category
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.CategoryContract

class CategoryPresenter : BasePresenter<CategoryContract.View>() {

    /** The categories under [parentId], each with its own children. */
    fun loadCategories(parentId: String? = null) {
        // A null parentId is sent as JSON null, which is the request for the top level.
        requestList("category/list", JsonObject().apply { addProperty("parentId", parentId) }, Category::class.java,
            { msg, code ->
                view?.showError(msg, code)
                // After the error the view still gets null for this parentId, so a failed load
                // ends the same way as a successful one.
                view?.bindCategories(parentId, null)
            }) { list, _ -> view?.bindCategories(parentId, list) }
    }
}
