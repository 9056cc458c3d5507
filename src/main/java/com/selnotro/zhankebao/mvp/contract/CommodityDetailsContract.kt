/*
 * A goods item's details screen. It is given the loaded details, and a successful add to the cart
 * shows the backend's message as a toast unless the screen overrides it.
 */
package com.selnotro.zhankebao.mvp.contract

import com.base.library.showToast
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.base.BaseView

interface CommodityDetailsContract {
    interface View : BaseView {
        fun bindDetails(details: CommodityDetailsData?)

        /** The goods went into the cart. */
        fun addShopCartSuccess(msg: String) {
            showToast(YouMiApplication.instance, msg)
        }
    }
}
