/*
 * Declares the single view callback that receives one after-sale request's loaded details.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.AfterSaleDetails

interface AfterDetailsContract {
    interface View : BaseView {
        fun bindData(data: AfterSaleDetails)
    }
}
