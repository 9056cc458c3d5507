/*
 * A feedback view receives the pick list of feedback types, which may be null, and a message once
 * feedback is saved.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CancelType

interface FeekBackContract {
    interface View : BaseView {
        fun loadTypeSuccess(type: MutableList<CancelType>?)

        fun saveFeekBackSuccess(msg: String)
    }
}
