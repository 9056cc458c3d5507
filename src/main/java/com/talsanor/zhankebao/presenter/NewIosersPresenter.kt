/*
 * Fetches the service/contact record and shows it.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.NewIosers
import com.talsanor.zhankebao.contract.NewIosersContract

/** Customer service's contact. */
class NewIosersPresenter : BasePresenter<NewIosersContract.View>() {

    fun loadData() {
        // A null reply never reaches bindData.
        request<NewIosers>("service/contact") { data, _ -> data?.let { view?.bindData(it) } }
    }
}
