package com.talsanor.zhankebao.contract

import android.app.Activity
import android.app.AlertDialog
import com.base.library.copyText
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BaseView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

/** Sharing a life or help post; its owner also finds "删除" among the choices. */
interface CmtyShareInfoContract {
    interface View : BaseView {
        fun delLife() {
        }

        fun delHelp() {
        }

        /** Shows the share: WeChat friends or moments (through the share SDK), the link copied, or [onDelete] for the owner. */
        fun showCmtyShareDialog(info: ShareInfo, onDelete: (() -> Unit)?) {
            val activity = this as? Activity ?: return
            val items = listOfNotNull("微信好友", "朋友圈", "复制链接", onDelete?.let { "删除" }).toTypedArray()
            AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setItems(items) { _, which ->
                    when (which) {
                        0, 1 -> ShareAction(activity).setPlatform(if (which == 0) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText("${info.title} ${info.content.orEmpty()} ${info.url}").share()
                        2 -> activity.copyText(info.url)
                        else -> onDelete?.invoke()
                    }
                }
                .show()
        }
    }
}
