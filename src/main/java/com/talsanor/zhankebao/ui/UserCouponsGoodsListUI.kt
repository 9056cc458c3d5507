/*
 * Shows a pull-to-refresh list of commodities for the goods IDs handed in through start().
 * onCreate attaches both presenters, sets up the pull view and registers a listener that asks
 * CommodityPresenter for a page using parameters rebuilt from the intent. The results come back
 * through bindCommodities, which either replaces or extends the adapter's rows.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.SearchResultAdapter

import kotlinx.android.synthetic.main.ui_user_coupons_goods_list.*

class UserCouponsGoodsListUI : WhiteActionBarUI(), CommodityContract.View, ShareInfoContract.View{
    private val mPresenter by lazy { CommodityPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }
    private lateinit var adapter: SearchResultAdapter


    companion object {
        /**
         * The goodsIds string is stored unchanged under the "ID" extra, the same key getJsonParams
         * reads, so both must change together.
         */
        fun start(context: Activity,goodsIds: String) {
            context.startActivity(Intent(context, UserCouponsGoodsListUI::class.java).apply {
                putExtra("ID", goodsIds)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_user_coupons_goods_list)
        mPresenter.attachView(this)
        sharePresenter.attachView(this@UserCouponsGoodsListUI)


        titleHelper.showRightImage(false,0)
        titleHelper.showBack(true,0)
        titleHelper.showTitle(true,"商品列表")



        pullView.setEmptyHint("没有可购买的商品哟~")
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SearchResultAdapter()
        pullView.swipeRecyclerView.adapter = adapter
        pullView.setPullEnable(true,false)
        // Each pull forwards its refresh flag and page count directly, with a freshly built
        // parameter object, so every page carries the same goods IDs and source.
        pullView.setPullListener { isRefresh, pageCount ->
            mPresenter.loadCommodities(isRefresh, pageCount, getJsonParams())
        }
        pullView.showLoading()
    }

    override fun getPullView(): PullRecyclerView? = pullView

    // If the "ID" extra is absent, getStringExtra returns null and Gson stores goodsIds as a JSON
    // null.
    private fun getJsonParams(): JsonObject {
        val params = JsonObject()
        params.addProperty("goodsIds",intent.getStringExtra("ID"))
        params.addProperty("source", PlatformSource.YouMi.code)
        return params
    }

    // A refresh replaces every row, while any other load appends the next page; a null list is
    // passed through to the adapter as is.
    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        if (isRefresh) adapter.resetNotify(commodities)
        else adapter.addNotify(commodities)
    }
}
