package com.talsanor.zhankebao.dialog

import android.content.Context
import com.talsanor.zhankebao.bean.CancelType

/** A titled single-choice list: a tap picks the item and closes the dialog. */
class SaleWhyDialog(context: Context, onSelect: (CancelType) -> Unit) : MoneyPackDialog(context, onSelect) {

    fun setTitle(title: String): SaleWhyDialog {
        super.setTitle(title as CharSequence)
        return this
    }
}
