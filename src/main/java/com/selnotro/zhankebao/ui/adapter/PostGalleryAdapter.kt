package com.selnotro.zhankebao.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.bumptech.glide.Glide
import com.selnotro.zhankebao.R

/**
 * The pictures picked for a post, up to [maxSize], with an "add" cell after them while there is
 * room. Local paths are still to be uploaded; addresses (http) are already on the backend.
 */
class PostGalleryAdapter(val maxSize: Int, private val onAddClick: () -> Unit) : BaseRecyclerAdapter<String>() {

    override fun getItemCount(): Int {
        val size = datas?.size ?: 0
        return if (size < maxSize) size + 1 else size
    }

    override fun getItemViewType(position: Int): Int = if (position < (datas?.size ?: 0)) PICTURE else ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val layout = if (viewType == PICTURE) R.layout.item_post_gallery else R.layout.item_post_gallery_add
        return RecyclerHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (getItemViewType(position) == ADD) {
            holder.itemView.setOnClickListener { onAddClick() }
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        Glide.with(holder.itemView).load(bean).into(holder.itemView.findViewById<ImageView>(R.id.ivPicture))
        holder.itemView.findViewById<View>(R.id.btnDelete).setOnClickListener {
            val list = datas?.toMutableList() ?: return@setOnClickListener
            list.remove(bean)
            resetNotify(list)
        }
    }

    /** The pictures still to be uploaded. */
    fun getLocalPath(): List<String>? = datas?.filterNot { it.isRemote() }

    /** The pictures already on the backend, each after a comma, e.g. ",a,b"; "" when there are none. */
    val remotePath: String
        get() = datas.orEmpty().filter { it.isRemote() }.joinToString("") { ",$it" }

    private fun String.isRemote() = startsWith("http://") || startsWith("https://")

    companion object {
        private const val PICTURE = 0
        private const val ADD = 1
    }
}
