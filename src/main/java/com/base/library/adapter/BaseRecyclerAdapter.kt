/*
 * Holds a nullable copy of the rows and pairs each change to it with the matching RecyclerView
 * notification, so subclasses only bind a row to a holder.
 */
package com.base.library.adapter

import androidx.recyclerview.widget.RecyclerView

/** A list adapter over [datas] (first [list]): a refresh replaces the rows, a page load appends to them. */
abstract class BaseRecyclerAdapter<T>(list: List<T>? = null) : RecyclerView.Adapter<RecyclerHolder>() {

    var datas: MutableList<T>? = list?.toMutableList()
        private set

    override fun getItemCount(): Int = datas?.size ?: 0

    fun getItem(position: Int): T? = datas?.getOrNull(position)

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // A position outside the list binds nothing instead of throwing.
        val bean = datas?.getOrNull(position) ?: return
        onBindViewHolder(holder, bean)
    }

    open fun onBindViewHolder(holder: RecyclerHolder, bean: T) {
    }

    open fun resetNotify(list: List<T>?) {
        datas = list?.toMutableList()
        notifyDataSetChanged()
    }

    open fun addNotify(list: List<T>?) {
        if (list.isNullOrEmpty()) return
        // Taken before appending, so the inserted range starts at the old end; 20 rows plus 10 new
        // ones notifies positions 20 to 29.
        val start = itemCount
        datas = (datas ?: mutableListOf()).apply { addAll(list) }
        notifyItemRangeInserted(start, list.size)
    }

    fun remove(position: Int) {
        datas?.removeAt(position)
        notifyItemRemoved(position)
    }
}
