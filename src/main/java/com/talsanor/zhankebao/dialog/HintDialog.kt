/*
 * Builds the dialog from dialog_hint; the title and message setters return the dialog, so calls
 * chain before show().
 */
package com.talsanor.zhankebao.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.selnotro.zhankebao.R

/** A question with 取消 and 确定; 确定 runs [onConfirm]. Both close the dialog. */
open class HintDialog(context: Context, private val onConfirm: () -> Unit) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_hint)
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // The dialog is already closed before onConfirm runs, whatever the callback then does.
            dismiss()
            onConfirm()
        }
    }

    /**
     * The views exist from init, so the setters work before or after show().
     */
    fun setTitle(title: String): HintDialog {
        findViewById<TextView>(R.id.tvTitle).text = title
        return this
    }

    fun setMsg(msg: String): HintDialog {
        findViewById<TextView>(R.id.tvMsg).text = msg
        return this
    }
}
