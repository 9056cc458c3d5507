/*
 * A single callback with no arguments, called when sending goods succeeds.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface OrderSendGoodsContract {
    interface View : BaseView {
        fun orderSendGoodsSuccess()
    }
}
