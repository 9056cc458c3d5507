package com.talsanor.zhankebao.presenter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.base.library.copyText
import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

class InviteShareLinkShareInfoPresenter : BasePresenter<InviteShareLinkShareInfoContract.View>() {

    /** Asks for the link to user [userId]'s page. */
    fun getMyPersonalShareInfo(context: Context, title: String, content: String, userId: String?) {
        request<ShareInfo>("share/user", JsonObject().apply { addProperty("userId", userId) }) { info, _ ->
            info?.let { view?.showShareDialog(it, it.url, null) }
        }
    }

    /** Asks for the signed-in user's link that makes a friend a VIP member (president) under them. */
    fun getSheZhangShareInfo(context: Context, title: String, content: String) {
        invite("president")
    }

    /** Asks for the signed-in user's link that brings a friend into the app under them. */
    fun getFriendShareInfo(context: Context) {
        invite("friend")
    }

    /** Asks for the signed-in user's invitation to the app, for the invite poster. */
    fun getCommodityShareInfo(activity: Activity, title: String, content: String, type: String) {
        invite("friend")
    }

    /** The invite poster: its link, shared to WeChat friends or moments, or copied. */
    fun showPosterDialog(activity: Activity, info: ShareInfo) {
        AlertDialog.Builder(activity).setTitle(info.title)
            .setItems(arrayOf("微信好友", "朋友圈", "复制链接")) { _, which ->
                if (which == 2) activity.copyText(info.url)
                else ShareAction(activity).setPlatform(if (which == 0) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText("${info.title} ${info.url}").share()
            }.show()
    }

    private fun invite(type: String) {
        request<ShareInfo>("share/invite", JsonObject().apply { addProperty("type", type) }) { info, _ ->
            info?.let { view?.showShareDialog(it, it.url, null) }
        }
    }
}
