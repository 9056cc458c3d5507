/*
 * Receives one OrderInfo, which may be null, on a view that also reports load results as a
 * PullView.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.OrderInfo

interface MySaleOrderDetailsContract {
    interface View : PullView {
        fun bindOrderDetails(orderInfo: OrderInfo?)
    }
}
