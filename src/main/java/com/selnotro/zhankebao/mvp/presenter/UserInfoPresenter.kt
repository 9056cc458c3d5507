/*
 * Loads the signed-in user from "user/info". Only after that returns data does it ask "user/num"
 * for the user's figures, and both requests share one error handler.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.UserInfoContract
import com.talsanor.zhankebao.bean.UserNumInfo

class UserInfoPresenter : BasePresenter<UserInfoContract.View>() {

    /** The signed-in user and then the user's figures. */
    fun loadUserInfo() {
        val error = { msg: String, _: Int -> view?.pullResult(false, true, false, msg) ?: Unit }
        request<UserInfo>("user/info", onError = error) { info, _ ->
            info ?: return@request
            view?.bindUserInfo(info)
            // Nested so the figures are requested only once the user is bound. pullResult(true, …)
            // follows even when the figures are null.
            request<UserNumInfo>("user/num", onError = error) { num, _ ->
                num?.let { view?.bindNum(it) }
                view?.pullResult(true, true, false, null)
            }
        }
    }
}
