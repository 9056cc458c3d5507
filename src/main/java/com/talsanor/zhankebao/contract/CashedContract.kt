/*
 * A withdrawal view receives the wallet's Balance, which may be null, and a message when cashing
 * succeeds.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.Balance

interface CashedContract {
    interface View : BaseView {
        fun bindBalance(balance: Balance?)

        fun cashSuccess(msg: String)
    }
}
