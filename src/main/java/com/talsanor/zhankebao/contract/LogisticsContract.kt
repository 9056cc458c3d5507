/*
 * Receives the couriers to pick from, each with a name and a code.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.ExpressCompany

interface LogisticsContract {
    interface View : BaseView {
        fun bindData(logisticsList: MutableList<ExpressCompany>)
    }
}
