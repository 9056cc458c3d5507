/*
 * An invitation view receives the reward amounts, which may be null, and pages of invited friends,
 * each with isRefresh for a refresh.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.InviteFriends
import com.talsanor.zhankebao.bean.InviteSheZhang

interface InviteSheZhangContract {
    interface View : PullView {
        fun loadDataSuccess(data: InviteSheZhang?)

        fun bindInviteFriends(isRefresh: Boolean, data: InviteFriends)
    }
}
