/*
 * The order confirmation screen: it first binds the data to confirm, and is then told the created
 * order once the order is placed.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.OrderConfirmData
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.base.BaseView

interface OrderConfirmContract {
    interface View : BaseView {
        fun bindConfirm(data: OrderConfirmData?)

        fun createSuccess(order: OrderCreateData)
    }
}
