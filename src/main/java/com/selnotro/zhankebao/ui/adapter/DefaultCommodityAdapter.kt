/*
 * Binds goods into the grid layout through bindCommodity and adds a share button that calls the
 * constructor's callback with the item.
 */
package com.selnotro.zhankebao.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity

/** Goods in a grid; 分享 runs [onClickShareListener]. In selector mode the share button is hidden. */
class DefaultCommodityAdapter(val onClickShareListener: (Commodity) -> Unit) : BaseRecyclerAdapter<Commodity>() {

    /**
     * Read on every bind; changing it after items are shown takes effect only as rows are bound
     * again.
     */
    var isSelector = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commodity_grid, parent, false))

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        holder.bindCommodity(bean)
        holder.itemView.findViewById<View>(R.id.btnShare).apply {
            // Visibility is set on every bind, since recycled views keep whatever state they had
            // before.
            visibility = if (isSelector) View.GONE else View.VISIBLE
            setOnClickListener { onClickShareListener(bean) }
        }
    }
}
