/*
 * Lists goods from goods/down page by page through loadPull.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.DownGoods
import com.talsanor.zhankebao.contract.MyDownCommodityContract

class MyDownCommodityPresenter : BasePresenter<MyDownCommodityContract.View>() {

    /** The signed-in user's taken-down goods. */
    fun loadCommodities(isRefresh: Boolean, page: Int) {
        // The page is bound first, then its size becomes the lambda's value for loadPull.
        loadPull<MutableList<DownGoods>>("goods/down", isRefresh, page) { view?.bindCommodities(isRefresh, it); it.size }
    }
}
