package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface FaceToFaceContract {
    interface View : BaseView {
        /** [string]: the address of the payment-code image. */
        fun bindData(string: String)
    }
}
