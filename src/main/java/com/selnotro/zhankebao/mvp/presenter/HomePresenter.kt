/*
 * Fetches the home screen's data from "home/data" and binds it to the attached view only when the
 * reply carries data.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.selnotro.zhankebao.bean.HomeData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.HomeContract

class HomePresenter : BasePresenter<HomeContract.View>() {

    fun loadData() {
        request<HomeData>("home/data") { data, _ -> data?.let { view?.bindData(it) } }
    }
}
