/*
 * Shows a screen after an evaluation is submitted, with a header, a two-column grid of commodities
 * loaded page by page, and a button that opens the evaluation details. The extras that startUI
 * puts on the intent drive both flows: "ID" filters the commodity query, and the order, goods and
 * photo extras are passed on to EvaluateDetailsUi. TjStoreCommodityListPresenter loads pages
 * through the pull view's listener and hands each result to bindCommodities. Each item's share
 * button asks ShareInfoPresenter for share info, and showShareDialog answers through the
 * ShareInfoContract default.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.config.divider.GridDecoration
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.talsanor.zhankebao.contract.TjStoreCommodityListContract
import com.talsanor.zhankebao.presenter.TjStoreCommodityListPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter

import kotlinx.android.synthetic.main.ui_evaluation_success.*

/**
 *  desc   : 评价成功页面
 */
class EvaluationSuccessUI : FullUI(), TjStoreCommodityListContract.View, ShareInfoContract.View {

    companion object {

        /**
         * id is sent as the commodity query's mchUserId; the three nullable values are only
         * carried through for the evaluate button.
         */
        fun startUI(context: Context, id: String, orderId: String?, goodsId: String?, photo: String?) {

            val intent = Intent(context, EvaluationSuccessUI::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("OrderId", orderId)
            intent.putExtra("GoodsId", goodsId)
            intent.putExtra("Photo", photo)
            context.startActivity(intent)
        }
    }

    private var order: OrderCreateData? = null
    private val mPresenter by lazy { TjStoreCommodityListPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() } //分享信息的presenter

    private lateinit var adapter: DefaultCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        order = intent.getParcelableExtra<OrderCreateData>("Data")

        setContentView(R.layout.ui_evaluation_success)
        // Both presenters are attached before any load or share request is issued later in this
        // method, so their callbacks have a view.
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        setDayStatus()

        initMarginStatusBarHeight(btnFinish)
        initMarginStatusBarHeight(btnBack)

        btnFinish.setMultipleClick { finish() }
        btnBack.setMultipleClick { finish() }

        val itemSpacing = DisplayUtil.dp2px(10f)
        val itemTopBottom = DisplayUtil.dp2px(8f)

        pullView.setBackgroundColor(Color.WHITE)
        pullView.setPadding(DisplayUtil.dp2px(15f), 0, DisplayUtil.dp2px(7f), 0)

        // Two columns stacked vertically; the decoration then adds 8dp vertical and 10dp
        // horizontal gaps.
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSize(itemTopBottom, itemSpacing))

        // Inflated against the RecyclerView without attaching, so it gets that parent's layout
        // params but is placed only as a header.
        val headerView = LayoutInflater.from(this).inflate(R.layout.header_evaluation_success, pullView.swipeRecyclerView, false)
        pullView.swipeRecyclerView.addHeaderView(headerView)

        // The share callback passes the clicked item's id, photo and name to the share presenter.
        adapter = DefaultCommodityAdapter(onClickShareListener = { item ->
            //分享信息
            sharePresenter.getCommodityShareInfo(this, item.id, item.photo, item.name)
        })
        pullView.setAdapter(adapter)
        pullView.setPullEnable(false, true)

        // Built once and captured by the listener, so every page request sends the same mchUserId
        // and the fixed typeId "tj".
        val params = JsonObject()

        params.addProperty("mchUserId", intent.getStringExtra("ID"))
        params.addProperty("typeId", "tj")
        pullView.setPullListener { isRefresh, page ->

            mPresenter.loadCommodities(isRefresh, page, params)
        }

        pullView.showLoading(true)

        // Opens the evaluation details with the order, goods and photo extras exactly as startUI
        // received them, including nulls.
        btnNext.setMultipleClick {

            //评价
            EvaluateDetailsUi.start(this, intent.getStringExtra("OrderId"), intent.getStringExtra("GoodsId"), intent.getStringExtra("Photo"))
        }
    }

    override fun getPullView(): PullRecyclerView? {
        return pullView
    }

    // Kotlin requires this override because more than one supertype supplies this member; it picks
    // the ShareInfoContract.View version.
    override fun del(id: String) {
        super<ShareInfoContract.View>.del(id)
    }

    // Same forced choice as del: the ShareInfoContract.View default decides whether the dialog is
    // shown.
    override fun showShareDialog(info: ShareInfo, goodsId: String?, goodsImg: String?): Boolean {
        return super<ShareInfoContract.View>.showShareDialog(info, goodsId, goodsImg)
    }

    // A refresh replaces the adapter's list and any other page is appended; a null list is passed
    // through unchanged either way.
    override fun bindCommodities(isRefresh: Boolean, commodities: MutableList<Commodity>?) {

        if (isRefresh) {
            adapter.resetNotify(commodities)
        }else {
            adapter.addNotify(commodities)
        }
    }
}
