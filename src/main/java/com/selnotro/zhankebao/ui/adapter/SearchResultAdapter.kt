/*
 * Binds goods found by a search into the row layout through bindCommodity, without sharing.
 */
package com.selnotro.zhankebao.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity

/** Goods found by a search, one to a row. */
class SearchResultAdapter : BaseRecyclerAdapter<Commodity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commodity_row, parent, false))

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        holder.bindCommodity(bean)
        // item_commodity_row must contain btnShare, since it is looked up without a safe call and
        // hidden on every bind.
        holder.itemView.findViewById<View>(R.id.btnShare).visibility = View.GONE
    }
}
