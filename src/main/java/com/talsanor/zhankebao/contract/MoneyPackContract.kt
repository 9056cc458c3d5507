/*
 * A wallet view receives the Balance, a pick list of CancelType choices, and a BalanceSummary of
 * income and orders through bindTypeInfo; each of these may be null.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Balance
import com.talsanor.zhankebao.bean.BalanceSummary
import com.talsanor.zhankebao.bean.CancelType

interface MoneyPackContract {
    interface View : PullView {
        fun bindInfo(money: Balance?)

        fun loadTypeSuccess(type: MutableList<CancelType>?)

        fun bindTypeInfo(balanceSummary: BalanceSummary?)
    }
}
