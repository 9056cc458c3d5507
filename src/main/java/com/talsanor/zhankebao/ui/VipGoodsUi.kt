/*
 * Lists the commodities of source "upgift" in a pull-to-refresh list through CommodityPresenter.
 * Each load passes the refresh flag, the page number and a filter object with that one property.
 * Pages come back through bindCommodities, and pullSuccess or pullError end the pull state.
 * Tapping a row opens CommodityDetailsUI with that commodity's id.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.glide.GlideApp
import com.glide.loadRound
import com.google.gson.JsonObject
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import kotlinx.android.synthetic.main.ui_vip_goods.*

/** The VIP upgrade goods (source "upgift"): buying one makes the user a VIP member; a row opens its details. */
class VipGoodsUi : WhiteActionBarUI(), CommodityContract.View {

    private val presenter by lazy { CommodityPresenter() }
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_vip_goods)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "升级VIP")
        setNightStatus()
        presenter.attachView(this)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("暂无升级商品")
        pullView.setPullEnable(true, true)
        // A new JsonObject is built for every load, so each request carries only the "source"
        // filter.
        pullView.setPullListener { isRefresh, page ->
            presenter.loadCommodities(isRefresh, page, JsonObject().apply { addProperty("source", "upgift") })
        }
        // Starts the first load. There are no tabs or other inputs, so the filter is the same for
        // every load.
        pullView.showLoading()
    }

    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        // A refresh replaces the rows, and later pages are appended to them.
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }

    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        pullView.loadError(isRefresh)
    }

    private inner class Adapter : BaseRecyclerAdapter<Commodity>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_goods, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            val view = holder.itemView
            GlideApp.with(this@VipGoodsUi).loadRound(bean.photo, view.findViewById<ImageView>(R.id.ivPhoto))
            view.findViewById<TextView>(R.id.tvName).text = bean.name
            view.findViewById<TextView>(R.id.tvPrice).text = "¥${bean.price}"
            // The click listener is set again on every bind, so a recycled row opens the commodity
            // it currently shows.
            view.setOnClickListener { CommodityDetailsUI.startUI(this@VipGoodsUi, bean.id) }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VipGoodsUi::class.java))
        }
    }
}
