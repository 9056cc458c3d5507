/*
 * A single view callback with a message once the pay password request succeeds.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface PayPasswordContract {
    interface View : BaseView {
        fun payPasswordSuccess(msg: String)
    }
}
