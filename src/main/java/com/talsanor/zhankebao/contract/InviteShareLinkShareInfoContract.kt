package com.talsanor.zhankebao.contract

import android.app.Activity
import com.base.library.copyText
import com.base.library.showToast
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BaseView

/** Sharing a link to a user's page or an invitation. */
interface InviteShareLinkShareInfoContract {
    interface View : BaseView {
        /** By default the link is copied. */
        fun showShareDialog(info: ShareInfo, copyUrl: String?, token: String?): Boolean {
            val activity = this as? Activity ?: return false
            activity.copyText(info.url)
            showToast(activity, "链接已复制")
            return true
        }
    }
}
