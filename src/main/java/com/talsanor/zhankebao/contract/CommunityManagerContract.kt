/*
 * A community management view receives the community's details with its members, and a message
 * after quitting succeeds.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CmtyDetails

interface CommunityManagerContract {
    interface View : BaseView {
        fun bindDetails(data: CmtyDetails)

        fun quitCommunitySuccess(msg: String)
    }
}
