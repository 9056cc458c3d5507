package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.TeamMember
import com.talsanor.zhankebao.contract.SubordinateContract

class SubordinatePresenter : BasePresenter<SubordinateContract.View>() {

    /** [tab] 0: the members the user invited, 1: the members they invited in turn. */
    fun loadMembers(isRefresh: Boolean, page: Int, tab: Int) {
        loadPage<TeamMember>("team/members", isRefresh, page, JsonObject().apply { addProperty("tab", tab) }) {
            view?.bindMembers(isRefresh, it)
        }
    }
}
