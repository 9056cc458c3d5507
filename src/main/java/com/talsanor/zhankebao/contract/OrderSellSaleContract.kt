/*
 * Paged after-sale requests arrive through bindOrderSellSale on a PullView, along with a message
 * from tuiKuanSuccess.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.AfterSale

interface OrderSellSaleContract {
    interface View : PullView {
        fun bindOrderSellSale(isRefresh: Boolean, commodities: List<AfterSale>)

        fun tuiKuanSuccess(msg: String)
    }
}
