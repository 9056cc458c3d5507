/*
 * Receives the non-null list of reasons to pick from when an order is cancelled.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CancelType

interface OrderCancelWhyContract {
    interface View : BaseView {
        fun bindOrderCancelWhy(canceTypeList: MutableList<CancelType>)
    }
}
