/*
 * A single view callback reporting that an after-sale request was cancelled, with a message.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface CancleAfterSaleContract {
    interface View : BaseView {
        fun cancleSuccess(msg: String)
    }
}
