/*
 * Gives row holders shortcuts that find a view by id under the row and set its text or image.
 */
package com.base.library.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looks the view up on every call; nothing is cached.
     */
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }

    fun setImageRes(id: Int, res: Int) {
        itemView.findViewById<ImageView>(id).setImageResource(res)
    }
}
