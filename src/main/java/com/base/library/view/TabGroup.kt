package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A bottom tab bar: its TabButton children, in order, are the tabs 0, 1, 2...; other children
 * (a centre button, gaps) are not tabs. One tab is checked at a time, tab 0 at first.
 */
class TabGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        /** True blocks the switch to [position]. */
        fun tabSelectEnable(position: Int): Boolean = false

        fun onSelect(index: Int, button: TabButton? = null)

        fun onUnSelect(index: Int, button: TabButton?)

        fun onReSelect(index: Int, button: TabButton?) {
        }
    }

    private var listener: OnCheckedChangeListener? = null
    private var checked = 0

    private val buttons: List<TabButton>
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<TabButton>()

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is TabButton) {
            child.isSelected = buttons.indexOf(child) == checked
            child.setOnClickListener {
                val index = buttons.indexOf(child)
                if (listener?.tabSelectEnable(index) != true) setHomeButtonCheck(index, true)
            }
        }
    }

    fun setOnChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    /** Checks tab [index] (when [checked]), telling the listener; checking the checked tab again reselects it. */
    fun setHomeButtonCheck(index: Int, checked: Boolean) {
        val all = buttons
        if (!checked || index !in all.indices) return
        if (index == this.checked) return listener?.onReSelect(index, all[index]) ?: Unit
        val old = this.checked
        this.checked = index
        all.forEachIndexed { i, button -> button.isSelected = i == index }
        listener?.onUnSelect(old, all.getOrNull(old))
        listener?.onSelect(index, all[index])
    }
}
