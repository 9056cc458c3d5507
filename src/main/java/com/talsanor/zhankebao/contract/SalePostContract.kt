/*
 * A single view callback with the message after an after-sale post succeeds.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface SalePostContract {
    interface View : BaseView {
        fun postSuccess(msg: String)
    }
}
