package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface OrderEvaluateContract {
    interface View : BaseView {
        /** Saved; [id] is the order's merchant, whose recommended goods the success page shows. */
        fun saveMallGoodsEvaluateSuccess(msg: String, id: String)
    }
}
