package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.mvp.base.BaseView

/** A countdown shown in a text view. */
interface TimekeeperContract {
    interface View : BaseView
}
