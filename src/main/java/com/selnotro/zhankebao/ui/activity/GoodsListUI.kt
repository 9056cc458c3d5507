/*
 * Builds the screen in onCreate: a title from the subclass, a two-column grid inside a
 * pull-to-refresh list, and two presenters attached to this activity. Every refresh or next page
 * calls params() anew and loads through CommodityPresenter. The results return to bindCommodities
 * to replace or append. The adapter's share tap goes through shareGoods.
 */
package com.selnotro.zhankebao.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter

/**
 * A titled, paged grid of goods that [params] choose; a tap opens the goods, 分享 (signed in)
 * shares it. The goods lists of one platform, of good value and of the app's own mall are this.
 */
abstract class GoodsListUI : FullUI(), CommodityContract.View, ShareInfoContract.View {

    /**
     * Both presenters are lazy but are created in onCreate when attached, before any load.
     */
    private val mPresenter by lazy { CommodityPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }
    /**
     * Assigned in onCreate, and protected so subclasses can reach the same adapter afterwards.
     */
    protected lateinit var adapter: DefaultCommodityAdapter

    /**
     * Read in onCreate after setContentView, so a subclass may compute it from the intent.
     */
    abstract val title: String

    /**
     * Called for every page request, so a subclass should return a new object each time.
     */
    abstract fun params(): JsonObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_goods_list)
        setNightStatus()
        initStatusBarHeight(findViewById(R.id.titleLayout))
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<View>(R.id.back).setMultipleClick { finish() }
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        // The layout must contain pullView, or the !! throws here.
        val pullView = getPullView()!!
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSizeDp(8f, 8f))
        adapter = DefaultCommodityAdapter { shareGoods(it) }
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("暂无商品")
        pullView.setPullEnable(true, true)
        // The list supplies the refresh flag and page number. params() is built fresh for each
        // request.
        pullView.setPullListener { isRefresh, page -> mPresenter.loadCommodities(isRefresh, page, params()) }
        pullView.showLoading()
    }

    private fun shareGoods(bean: Commodity) {
        // A guest is sent to LoginUI instead of being shown a share.
        if (YouMiApplication.isLogin()) sharePresenter.getCommodityShareInfo(this, bean.id, bean.photo, bean.name)
        else LoginUI.startUI(this)
    }

    override fun getPullView(): PullRecyclerView? = findViewById(R.id.pullView)

    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        // A refresh replaces the items and any other load appends the page. A null list is passed
        // to the adapter as is.
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }
}
