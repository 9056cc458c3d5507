package com.talsanor.zhankebao.dialog

import android.app.AlertDialog
import android.content.Context

/** Shows a WeChat id to add; 复制 runs [onCopy] (which copies it). */
class KeFuDialog(private val context: Context, private val onCopy: () -> Unit) {

    fun show(text: String) {
        AlertDialog.Builder(context)
            .setTitle("添加客服微信")
            .setMessage("微信号：$text")
            .setNegativeButton("取消", null)
            .setPositiveButton("复制") { _, _ -> onCopy() }
            .show()
    }
}
