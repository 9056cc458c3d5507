/*
 * Loads the mine/banner list for the view.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.MineContract

class MinePresenter : BasePresenter<MineContract.View>() {

    fun loadBanner() {
        // orEmpty turns a null list into an empty one; failures go to showError.
        requestList("mine/banner", JsonObject(), Banner::class.java, { msg, code -> view?.showError(msg, code) }) { list, _ ->
            view?.bindBanner(list.orEmpty())
        }
    }
}
