package com.talsanor.zhankebao.dialog

import android.app.AlertDialog
import android.content.Context
import com.talsanor.zhankebao.bean.CancelType

/** Asks why an order is cancelled: a tap on a reason closes the list and hands its text to [onReason]. */
class CanceWhyDialog(private val context: Context, private val onReason: (reason: String) -> Unit) {

    /** The order the reason is for, kept by callers that build the dialog before an order is picked. */
    var orderId: String? = null

    private var title = ""

    fun setTitle(title: String): CanceWhyDialog {
        this.title = title
        return this
    }

    fun show(list: MutableList<CancelType>) {
        val reasons = list.map { it.text ?: "" }.toTypedArray()
        AlertDialog.Builder(context).setTitle(title).setItems(reasons) { _, which -> onReason(reasons[which]) }.show()
    }
}
