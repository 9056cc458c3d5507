/*
 * Callbacks for order actions: cancel and delete, each with a message that may be null, and
 * finish.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface OrderMenuContract {
    interface View : BaseView {
        fun orderCancelSuccess(msg: String?)

        fun orderDeleteSuccess(msg: String?)

        fun orderFinishSuccess()
    }
}
