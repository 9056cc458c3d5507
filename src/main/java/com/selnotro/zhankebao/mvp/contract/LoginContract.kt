/*
 * A login screen, told the signed-in user once login succeeds.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.BaseView

interface LoginContract {
    interface View : BaseView {
        fun loginSuccess(user: UserInfo)
    }
}
