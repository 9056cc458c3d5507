/*
 * Hosts one list fragment, chosen by the "Identity" extra, and titles the screen to match.
 * Identity 0 gives ConcernedManageFm keyed by the creator's uid. Any other value gives FansFm,
 * whose type is that identity as a string.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.fragment.ConcernedManageFm
import com.talsanor.zhankebao.fragment.FansFm

/**
 * [identity] 0: the members of the user's community, with the remove action for its creator
 * [createUid]; 1: whom the user follows; 2: the user's fans.
 */
class ConcernedManageUi : WhiteActionBarUI() {

    companion object {
        fun start(context: Context, identity: Int, createUid: String? = null) {
            context.startActivity(
                Intent(context, ConcernedManageUi::class.java).putExtra("Identity", identity).putExtra("CreateUid", createUid)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_concerned_manage)
        titleHelper.showBack(true, 0)
        val identity = intent.getIntExtra("Identity", 0)
        // Any identity other than 0 or 1 gets the fans title.
        titleHelper.showTitle(true, when (identity) {
            0 -> "社区成员"
            1 -> "我的关注"
            else -> "我的粉丝"
        })
        // On recreation the fragment manager restores the fragment already added, so adding it
        // again would stack a second copy.
        if (savedInstanceState != null) return
        val page = if (identity == 0) ConcernedManageFm().setCategoryId(intent.getStringExtra("CreateUid"))
        else FansFm().setType(identity.toString())
        supportFragmentManager.beginTransaction().add(R.id.fmContent, page).commit()
    }
}
