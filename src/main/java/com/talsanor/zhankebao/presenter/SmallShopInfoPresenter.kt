/*
 * Fetches the store's info and binds it only when data comes back; null data leaves the view
 * unchanged.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.SmallShopInfo
import com.talsanor.zhankebao.contract.SmallShopInfoContract

class SmallShopInfoPresenter : BasePresenter<SmallShopInfoContract.View>() {

    fun loadShopInfo() {
        request<SmallShopInfo>("shop/info") { info, _ -> info?.let { view?.bindShopInfo(it) } }
    }
}
