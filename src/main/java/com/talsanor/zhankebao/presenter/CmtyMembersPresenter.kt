package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.Fans
import com.talsanor.zhankebao.contract.CmtyMembersContract

class CmtyMembersPresenter : BasePresenter<CmtyMembersContract.View>() {

    /** Loads started before the last taskClear hand no rows on. */
    fun loadFans(isRefresh: Boolean, page: Int, cmtyId: String) {
        val started = tasks
        val params = JsonObject().apply { addProperty("cmtyId", cmtyId) }
        loadPull<MutableList<Fans>>("community/members", isRefresh, page, params) {
            if (started == tasks) view?.bindFans(isRefresh, it)
            it.size
        }
    }

    /** [type] "1": the users whom the signed-in user follows; "2": the users who follow them. */
    fun loadFollows(isRefresh: Boolean, page: Int, type: String) {
        val params = JsonObject().apply { addProperty("type", type) }
        loadPull<MutableList<Fans>>("follow/list", isRefresh, page, params) {
            view?.bindFans(isRefresh, it)
            it.size
        }
    }

    /** The creator removes the member [userId] from the community. */
    fun removeCmtyMember(userId: String) {
        val params = JsonObject().apply { addProperty("userId", userId) }
        request<Any>("community/member/remove", params) { _, msg -> view?.removeCmtyMemberSuccess(msg) }
    }
}
