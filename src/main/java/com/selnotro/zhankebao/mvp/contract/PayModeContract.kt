package com.selnotro.zhankebao.mvp.contract

import com.pay.PayEvent
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.base.BaseView

interface PayModeContract {
    interface View : BaseView {
        /** The payment of [order] ended; resultCode 0 means paid. */
        fun payResult(payEvent: PayEvent, order: OrderCreateData)
    }
}
