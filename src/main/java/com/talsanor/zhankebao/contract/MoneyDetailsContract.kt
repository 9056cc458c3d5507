/*
 * A paged list of balance records; each page may be null and is flagged by isRefresh.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.BalanceInfo

interface MoneyDetailsContract {
    interface View : PullView {
        fun bindMonetDetails(isRefresh: Boolean, data: MutableList<BalanceInfo>?)
    }
}
