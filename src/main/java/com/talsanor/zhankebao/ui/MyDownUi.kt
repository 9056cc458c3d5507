/*
 * Shows the user's delisted goods as a two-column staggered grid in a pull-to-refresh list, loaded
 * page by page through a presenter. onCreate attaches this activity as the presenter's view,
 * builds the list and its empty message, then requests page 1. Each pull sends the refresh flag
 * and page number back to the presenter. The presenter answers through bindCommodities, which
 * supplies the items, and pullResult, which ends the pull state.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.DownGoods
import com.talsanor.zhankebao.contract.MyDownCommodityContract
import com.talsanor.zhankebao.presenter.MyDownCommodityPresenter
import com.selnotro.zhankebao.R as AppR
import com.tencent.qcloud.tim.uikit.R as UikitR
import kotlinx.android.synthetic.main.ui_my_down.*

class MyDownUi: FullUI(), MyDownCommodityContract.View {
    private lateinit var adapter: GoodsAdapter
    // Created on first use; onCreate calls attachView before the first loadCommodities, so the
    // presenter always has its view when it is asked to load.
    private val mPresenter: MyDownCommodityPresenter by lazy {
        MyDownCommodityPresenter()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.ui_my_down)
        initStatusBarHeight(titleLayout)
        setNightStatus()
        mPresenter.attachView(this)
        val padding = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(padding, 0, DisplayUtil.dp2px(2f), 0)
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(8f), padding))
        // Inflated against pullView without attaching it, so it gets pullView's layout params; the
        // adapter shows it only while the list is empty.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        (emptyView.findViewById<TextView>(UikitR.id.tvMessage)).text = "暂无下架宝贝"
        adapter = GoodsAdapter()
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener { isRefresh, page -> mPresenter.loadCommodities(isRefresh, page) }
        // The first load counts as a refresh of page 1, so its result replaces the list rather
        // than appending to it.
        mPresenter.loadCommodities(true, 1)
        back.setOnClickListener { finish() }
    }


    // A refresh (the first load or a pull down) swaps in the whole list; otherwise the page is
    // added after the current items.
    override fun bindCommodities(isRefresh: Boolean, goods: List<DownGoods>) {
        if (isRefresh) {
            adapter.resetNotify(goods)
        } else {
            adapter.addNotify(goods)
        }
    }

    // The message is not used. On failure, only the direction that failed is reset, and moreEnable
    // decides whether load-more stays available.
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            pullView.loadFinish(isRefresh, moreEnable)
        } else {
            pullView.loadError(isRefresh)
        }
    }

    private inner class GoodsAdapter : BaseRecyclerAdapter<DownGoods>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val views = LayoutInflater.from(parent.context).inflate(AppR.layout.item_life_image, parent, false)
            return RecyclerHolder(views)
        }

        /**
         * The click listener is set again on every bind, so a recycled holder opens the id of the
         * bean it now shows.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: DownGoods) {

            holder.itemView.setOnClickListener {
                ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
            }
            holder.itemView.findViewById<TextView>(AppR.id.tvName).text = bean.userName
            // Glide is bound to the activity, so image loads follow its lifecycle.
            GlideApp.with(this@MyDownUi).loadRound(bean.photo, holder.itemView.findViewById(AppR.id.ivImage), 5f)
            GlideApp.with(this@MyDownUi).loadAvatar(bean.headImg, holder.itemView.findViewById(AppR.id.ivAvatar))
            holder.setText(UikitR.id.tvTitle, bean.name)
            holder.itemView.findViewById<ImageView>(AppR.id.ivShop).visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * With a null context, nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MyDownUi::class.java))
        }
    }
}
