/*
 * An after-sale list view. The list and load-end callbacks have empty default bodies, as does
 * editSuccess, so a view only has to implement cancleSuccess.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.AfterSale

interface OrderSelfSaleContract {
    interface View : BaseView {
        fun bindOrderSelfSale(isRefresh: Boolean, commodities: MutableList<AfterSale>) {
        }

        fun orderSelfSalePullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        }

        /** An after-sale request was withdrawn. */
        fun cancleSuccess(msg: String)

        /** An after-sale request's reason was rewritten. */
        fun editSuccess(msg: String) {
        }
    }
}
