/*
 * Receives the after-sale reasons to pick from, along with a type that may be null.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CancelType

interface SaleWhyContract {
    interface View : BaseView {
        fun bindSaleWhy(canceTypeList: List<CancelType>, type: String?)
    }
}
