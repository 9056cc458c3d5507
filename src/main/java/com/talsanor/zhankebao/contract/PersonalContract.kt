package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.BaseView

interface PersonalContract {
    interface View : BaseView {
        /** The profile was saved; [user] is the signed-in user as it now stands. */
        fun saveSuccess(user: UserInfo, msg: String)
    }
}
