/*
 * A single view callback for a posted after-sale application, with its message.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface AfterSaleApplyContract {
    interface View : BaseView {
        fun postSuccess(message: String?)
    }
}
