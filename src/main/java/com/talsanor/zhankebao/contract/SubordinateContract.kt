/*
 * Declares the paged view callback that receives team members, a page at a time.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.TeamMember

interface SubordinateContract {
    interface View : PullView {
        fun bindMembers(isRefresh: Boolean, members: MutableList<TeamMember>?)
    }
}
