/*
 * Holds two extension functions shared by the goods adapters. openCommodity chooses the details
 * screen from the goods item's source. bindCommodity fills the common goods views of a row and
 * makes a tap on the row call openCommodity.
 */
package com.selnotro.zhankebao.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.strikeLine
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.isCps
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.ui.activity.CommodityDetailsCpsUI
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI

/** Opens the details screen that suits the goods' source. */
fun Context.openCommodity(bean: Commodity) {
    // Order matters: CPS sources are checked first, then the YouShe code, and any other source
    // opens CommodityDetailsUI.
    when {
        bean.source.isCps() -> CommodityDetailsCpsUI.startUI(this, bean.id)
        bean.source == PlatformSource.YouShe.code -> ReleaseCommodityDetailsUI.startUI(this, bean.id)
        else -> CommodityDetailsUI.startUI(this, bean.id)
    }
}

/** Shows a goods item in an item_commodity_* row; a tap opens its details. */
fun RecyclerHolder.bindCommodity(bean: Commodity) {
    GlideApp.with(itemView).loadRound(bean.photo, itemView.findViewById<ImageView>(R.id.ivIcon))
    val platform = bean.source.formatPlatform(bean.self)
    itemView.findViewById<TextView>(R.id.tvPlatform).apply {
        // When formatPlatform gives null for the source and self flag, the platform tag is hidden.
        visibility = if (platform == null) View.GONE else View.VISIBLE
        text = " $platform "
        setPlatformStyle(platform)
    }
    itemView.findViewById<TextView>(R.id.tvName).text = bean.name
    // The price text is built with a "¥" prefix and passed to setMoneyStr with R.dimen.sp11 and
    // true.
    itemView.findViewById<TextView>(R.id.tvPrice).setMoneyStr("¥${bean.price}", R.dimen.sp11, true)
    // The safe call lets layouts without a market price view skip this step; the price is struck
    // through.
    itemView.findViewById<TextView>(R.id.tvMarketPrice)?.apply {
        text = "¥${bean.priceMarket}"
        strikeLine()
    }
    // Also optional, so row layouts without a sold count still bind.
    itemView.findViewById<TextView>(R.id.tvSaleNum)?.text = "已售${bean.saleNum}"
    // The whole row opens the details; the context comes from the tapped view.
    itemView.setOnClickListener { it.context.openCommodity(bean) }
}
