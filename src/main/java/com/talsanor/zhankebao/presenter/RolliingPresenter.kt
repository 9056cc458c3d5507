/*
 * Fetches the invitation reward lines and gives them to the view, as an empty list when the data
 * is null.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.RolliingContract

class RolliingPresenter : BasePresenter<RolliingContract.View>() {

    /** The latest invitation rewards, one line each. */
    fun loadData() {
        request<List<String>>("invite/notices") { data, _ -> view?.bindData(data.orEmpty()) }
    }
}
