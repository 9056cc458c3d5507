/*
 * Collects a message and a confirm listener, then builds and shows a system alert dialog with
 * cancel and confirm buttons.
 */
package com.base.library.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View

/** A question with 取消 and 确定; 确定 runs the confirm click, then either closes the dialog. */
class MessageDialog(private val context: Context) {

    private var message: String = ""
    private var confirm: View.OnClickListener? = null

    fun setMessage(msg: String): MessageDialog {
        message = msg
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): MessageDialog {
        confirm = listener
        return this
    }

    fun show() {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .show()
        // Setting the listener after show() replaces the builder's own click handling, so dismiss
        // is called here explicitly, after the confirm listener has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            confirm?.onClick(it)
            dialog.dismiss()
        }
    }
}
