/*
 * Fetches a web token string and hands it to the view only when it is non-null.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.WebTokenContract

class WebTokenPresenter : BasePresenter<WebTokenContract.View>() {

    fun loadData() {
        request<String>("user/webToken") { token, _ -> token?.let { view?.bindData(it) } }
    }
}
