/*
 * Rows are built from the items on every show(), so a new list or a changed pick always shows. The
 * last tapped item is kept in singleSelect and highlighted on the next show.
 */
package com.talsanor.zhankebao.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.selnotro.zhankebao.R
import com.talsanor.zhankebao.bean.CancelType

/** A single-choice list at the bottom of the screen; a tap picks the item and closes the dialog. */
open class MoneyPackDialog(context: Context, private val onSelect: (CancelType) -> Unit) : Dialog(context) {

    private val list = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.color.colorPrimary)
    }
    /**
     * Set by show(list), or by a subclass before show(); an empty list shows an empty dialog.
     */
    protected var items: List<CancelType> = emptyList()

    /** The item picked last, or null before any pick. */
    var singleSelect: CancelType? = null
        private set

    init {
        setContentView(list)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Shows [list] as the choices. */
    fun show(list: List<CancelType>) {
        items = list
        show()
    }

    override fun show() {
        list.removeAllViews()
        // 15dp in pixels: at density 2.0 this is 30 px on each side.
        val padding = (15 * context.resources.displayMetrics.density).toInt()
        for (item in items) {
            list.addView(TextView(context).apply {
                text = item.text
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                // Compared by identity, so the highlight survives only when the same objects are
                // shown again, not equal copies from a new list.
                isSelected = item === singleSelect
                setTextColor(context.resources.getColor(if (isSelected) R.color.colorAccent else R.color.textDark))
                setOnClickListener {
                    // Recorded before dismiss and the callback, so onSelect can already read
                    // singleSelect.
                    singleSelect = item
                    dismiss()
                    onSelect(item)
                }
            })
        }
        super.show()
    }
}
