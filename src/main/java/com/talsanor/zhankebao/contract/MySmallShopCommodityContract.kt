package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

/** The owner takes goods out of the store, or recommends them or stops recommending them. */
interface MySmallShopCommodityContract {
    interface View : BaseView {
        fun canceCmtyShopGoodsSuccess(msg: String)

        fun delectCmtyShopGoodsSuccess(msg: String)
    }
}
