/*
 * Tells a screen the new state of an item once a collect or drop succeeds.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface CollectContract {
    interface View : BaseView {
        fun collectSuccess(isCollect: Boolean, type: String, id: String?)
    }
}
