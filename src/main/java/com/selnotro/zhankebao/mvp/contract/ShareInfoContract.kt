/*
 * A screen that can share items and delete them. The default showShareDialog offers three actions
 * in a dialog, and it works only when the View is itself an Activity.
 */
package com.selnotro.zhankebao.mvp.contract

import android.app.Activity
import android.app.AlertDialog
import com.base.library.copyText
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BaseView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

interface ShareInfoContract {
    interface View : BaseView {
        /** A shared item was deleted. */
        fun del(id: String) {
        }

        /** Shows the share: to WeChat friends or moments (through the share SDK), or the link copied. */
        fun showShareDialog(info: ShareInfo, title: String?, content: String?): Boolean {
            // Outside an Activity nothing is shown, and false tells the caller that no dialog
            // appeared.
            val activity = this as? Activity ?: return false
            // The order of the items decides the action: 0 shares to WeChat friends, 1 to moments,
            // and 2 copies info.url. The shared text is title, content (empty if null) and url,
            // joined by spaces.
            val platforms = arrayOf("微信好友", "朋友圈", "复制链接")
            AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setItems(platforms) { _, which ->
                    if (which == 2) activity.copyText(info.url)
                    else ShareAction(activity).setPlatform(if (which == 0) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("${info.title} ${info.content.orEmpty()} ${info.url}").share()
                }
                .show()
            // True means only that the dialog was shown, not that anything was shared.
            return true
        }
    }
}
