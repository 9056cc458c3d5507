package com.talsanor.zhankebao.dialog

import android.app.AlertDialog
import com.base.library.ui.BaseUI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * The mini program's poster ([images], the first shown): sent to WeChat friends or moments, the
 * mini program opened (MORE, "APPLET") or the picture saved (MORE); [onAction] does it.
 */
class AppletPosterDialog(
    private val activity: BaseUI,
    private val images: ArrayList<String>,
    private val onAction: (filePath: String, shareMedia: SHARE_MEDIA, type: String?) -> Unit
) {
    fun show() {
        val path = images.firstOrNull().orEmpty()
        AlertDialog.Builder(activity)
            .setTitle("小程序海报")
            .setItems(arrayOf("微信好友", "朋友圈", "打开小程序", "保存图片")) { _, which ->
                when (which) {
                    0 -> onAction(path, SHARE_MEDIA.WEIXIN, null)
                    1 -> onAction(path, SHARE_MEDIA.WEIXIN_CIRCLE, null)
                    2 -> onAction(path, SHARE_MEDIA.MORE, "APPLET")
                    else -> onAction(path, SHARE_MEDIA.MORE, null)
                }
            }
            .show()
    }
}
