/*
 * Called when a community is saved; the returned code is its id.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CraeteCommunity

interface CreateCommunityContract {
    interface View : BaseView {
        fun craeteCommunitySuccess(data: CraeteCommunity)
    }
}
