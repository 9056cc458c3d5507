package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.SaleWhyContract

class SaleWhyPresenter : BasePresenter<SaleWhyContract.View>() {

    /** The reasons to pick for a request of [type] ("1" refund only, "2" return). */
    fun loadSaleWhy(type: String) {
        requestList("afterSale/reasons", JsonObject().apply { addProperty("type", type) }, CancelType::class.java,
            { msg, code -> view?.showError(msg, code) }) { list, _ -> view?.bindSaleWhy(list.orEmpty(), type) }
    }
}
