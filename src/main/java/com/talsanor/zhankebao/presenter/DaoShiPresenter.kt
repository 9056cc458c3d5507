/*
 * Fetches the user/tutor record and shows it on the view.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.WxKeFuBean
import com.talsanor.zhankebao.contract.DaoShiContract

class DaoShiPresenter : BasePresenter<DaoShiContract.View>() {

    fun loadData() {
        // A null reply is dropped before bindData.
        request<WxKeFuBean>("user/tutor") { bean, _ -> bean?.let { view?.bindData(it) } }
    }
}
