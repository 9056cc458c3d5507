package com.base.library.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setText(id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }
}
