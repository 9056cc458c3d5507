package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.UserNumInfo

/** The signed-in user and the user's figures; the pull ends when both have come. */
interface UserInfoContract {
    interface View : PullView {
        fun bindUserInfo(info: UserInfo) {
        }

        fun bindNum(userNumInfo: UserNumInfo) {
        }
    }
}
