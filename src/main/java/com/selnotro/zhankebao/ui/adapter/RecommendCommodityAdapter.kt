/*
 * Binds similar goods into the grid layout through bindCommodity, and a share tap calls shareClick
 * with the item.
 */
package com.selnotro.zhankebao.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity

/** Like goods under a goods item, three to a row; 分享 runs [shareClick]. */
class RecommendCommodityAdapter(val shareClick: (Commodity) -> Unit) : BaseRecyclerAdapter<Commodity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commodity_grid, parent, false))

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        holder.bindCommodity(bean)
        // The share button is always shown here; this adapter has no selector mode.
        holder.itemView.findViewById<View>(R.id.btnShare).setOnClickListener { shareClick(bean) }
    }
}
