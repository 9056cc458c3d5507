/*
 * Shows each label string in its own item_label view.
 */
package com.selnotro.zhankebao.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.zhankebao.R

/** A goods item's labels, as small tags. */
class LabelAdapter : BaseRecyclerAdapter<String>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false))

    /**
     * The root of item_label must be a TextView, or the cast fails when an item is bound.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        (holder.itemView as TextView).text = bean
    }
}
