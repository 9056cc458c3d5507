package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.UserStore

/** A user's page: who they are and their counts. */
interface MyPersonalContract {
    interface View : BaseView {
        fun bindNum(user: UserStore)
    }
}
