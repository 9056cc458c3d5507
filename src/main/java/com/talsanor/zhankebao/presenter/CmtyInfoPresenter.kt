/*
 * Fetches the vip/info record and hands it to the view.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CmtyInfoBean
import com.talsanor.zhankebao.contract.CmtyInfoContract

class CmtyInfoPresenter : BasePresenter<CmtyInfoContract.View>() {

    fun loadData() {
        // A null reply is dropped, so bindData never sees null.
        request<CmtyInfoBean>("vip/info") { bean, _ -> bean?.let { view?.bindData(it) } }
    }
}
