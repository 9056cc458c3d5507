/*
 * Receives one order's OrderInfo, which may be null, for a detail screen.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.OrderInfo

interface OrderDetailsCommunityContract {
    interface View : BaseView {
        fun bindOrderDetails(orderInfo: OrderInfo?)
    }
}
