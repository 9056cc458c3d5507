/*
 * Shows the invitation code and, when invite is tapped, asks the presenter for the friend share
 * info, passing this activity. The invite tap goes through checkLoginClick instead of a plain
 * click listener.
 */
package com.talsanor.zhankebao.ui

import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.talsanor.zhankebao.presenter.InviteShareLinkShareInfoPresenter
import kotlinx.android.synthetic.main.ui_invite_friends.*

/** 邀请好友: the user's invitation code, and their link to bring a friend into the app. */
class InviteFriendsUi : WhiteActionBarUI(), InviteShareLinkShareInfoContract.View {

    private val sharePresenter by lazy { InviteShareLinkShareInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_invite_friends)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "邀请好友")
        setNightStatus()
        sharePresenter.attachView(this)
        // The code shown is the signed-in user's id. With no login data, the text ends right after
        // the colon.
        tvCode.text = "我的邀请码：${YouMiApplication.loginData?.id.orEmpty()}"
        btnInvite.checkLoginClick { sharePresenter.getFriendShareInfo(this) }
    }
}
