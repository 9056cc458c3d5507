/*
 * Saves the user's profile and hands the view a new UserInfo that joins the user returned by the
 * server with the token of the current login.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.PersonalContract

class PersonalPresenter : BasePresenter<PersonalContract.View>() {

    /** Saves the nickname and, when [headimg] (an uploaded file's path) is given, the avatar. */
    fun save(nickname: String, headimg: String?) {
        val params = JsonObject().apply {
            addProperty("nickname", nickname)
            // Gson adds a null headimg as JSON null, so the key is sent even when the avatar does
            // not change.
            addProperty("headimg", headimg)
        }
        request<UserInfo>("user/update", params) { user, msg ->
            val login = YouMiApplication.loginData
            // When the server returns no user, saveSuccess is not called and the message is
            // dropped.
            if (user != null) {
                view?.saveSuccess(UserInfo(user.id, login?.token, user.phone, user.nickname, user.headimgUrl, user.identity, user.cmtyId), msg)
            }
        }
    }
}
