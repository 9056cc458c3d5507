package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface RolliingContract {
    interface View : BaseView {
        /** The lines of the rotating notice strip. */
        fun bindData(data: List<String>)
    }
}
