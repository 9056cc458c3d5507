package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf

interface MySaleContract {
    /** pullResult's message is "1" for a load of the order list. */
    interface View : PullView {
        fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?)

        fun bindExpressUrl(expressUrl: ExpressUrl?)
    }
}
