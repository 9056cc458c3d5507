/*
 * A single view callback with the message after a help post is deleted.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface DelHelpContract {
    interface View : BaseView {
        fun delSuccess(msg: String)
    }
}
