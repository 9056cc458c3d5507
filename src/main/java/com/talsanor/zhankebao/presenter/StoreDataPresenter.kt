/*
 * Fetches the store data and binds it only when it is non-null; nothing else reaches the view.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.StoreData
import com.talsanor.zhankebao.contract.StoreDataContract

class StoreDataPresenter : BasePresenter<StoreDataContract.View>() {

    fun loadData() {
        request<StoreData>("store/data") { data, _ -> data?.let { view?.bindData(it) } }
    }
}
