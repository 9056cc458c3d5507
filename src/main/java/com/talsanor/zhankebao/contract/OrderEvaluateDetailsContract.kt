/*
 * Receives one saved review, with its stars and pictures, to display.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.Evaluate

interface OrderEvaluateDetailsContract {
    interface View : BaseView {
        fun bindMallGoodsEvaluate(evaluate: Evaluate)
    }
}
