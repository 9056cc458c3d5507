/*
 * Shows a searchable two-column grid of commodities in selector mode, loaded page by page through
 * a pull-to-refresh view. When started with a shop id, it queries the store presenter with that id
 * and the keyword. Otherwise it queries the general commodity presenter with the keyword and a
 * fixed source. Both presenters report back through bindCommodities, which replaces or appends
 * items, and through pullSuccess or pullError, which end the pull state.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.hideSoftInputFromWindow
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.setMultipleClick
import com.google.gson.JsonObject
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.StoreCommodityListContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.StoreCommodityListPresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter
import kotlinx.android.synthetic.main.ui_goods_selector.*

class GoodsSelectorUI : FullUI(), CommodityContract.View, StoreCommodityListContract.View {

    companion object {
        /**
         * Leaving shopId null makes the screen use the general commodity query instead of a single
         * store's list.
         */
        fun start(context: Context, shopId: String? = null) {
            val starter = Intent(context, GoodsSelectorUI::class.java)
            starter.putExtra("ID", shopId)
            context.startActivity(starter)
        }
    }

    private lateinit var adapter: DefaultCommodityAdapter
    private val mPresenter by lazy { CommodityPresenter() }
    private val mStorePresenter by lazy { StoreCommodityListPresenter() }
    private var shopId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getStringExtra gives null when no id was passed, which sends loadData down the general
        // branch.
        shopId = intent.getStringExtra("ID")
        setContentView(R.layout.ui_goods_selector)
        setNightStatus()

        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))

        findViewById<ImageView>(R.id.back).setMultipleClick {
            onBackPressed()
        }

        findViewById<TextView>(R.id.btnSearch).setMultipleClick {
            loadData(true)
        }

        // The listener always returns true, so every editor action is consumed and hides the
        // keyboard, but only the search action reloads from page one.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData(true)
            }
            etSearch.hideSoftInputFromWindow()
            true
        }

        // Both presenters are attached before pullRefreshing below starts the first load.
        mPresenter.attachView(this)
        mStorePresenter.attachView(this)

        pullView.setEmptyHint("没有数据 ~")
        val padding = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(padding, 0, DisplayUtil.dp2px(2f), 0)
        // The grid has two vertical columns; the staggered layout lets items of different heights
        // pack without aligned rows.
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(
            GridDecoration().setSize(DisplayUtil.dp2px(8f), padding)
        )
        adapter = DefaultCommodityAdapter {
        }
        adapter.isSelector = true
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        // The pull view supplies the page number; the search button and the keyboard search call
        // loadData with the default page 1 instead.
        pullView.setPullListener { isRefresh, page -> loadData(isRefresh, page) }
        pullView.pullRefreshing(true)
    }

    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        // Whichever pull failed, the view is finished as a refresh with loading more still
        // enabled.
        pullView.loadFinish(true, true)
    }

    private fun loadData(isRefresh: Boolean, page: Int = 1) {
        // The keyword is read from the box on every call, so later pages use whatever text is
        // there now, not the text of the first search.
        if (shopId != null) {
            mStorePresenter.loadCommodities(JsonObject().apply {
                addProperty("mchUserId", shopId)
                addProperty("keyword", etSearch.text.toString())
            }, isRefresh, page)
        } else {
            mPresenter.loadCommodities(isRefresh, page, searchParams())
        }
    }

    private fun searchParams(): JsonObject {
        return JsonObject().apply {
            addProperty("keyword", etSearch.text.toString())
            addProperty("source", "mall")
        }
    }

    // A refresh replaces the adapter's items and a later page appends to them; the list may be
    // null.
    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        if (isRefresh) {
            adapter.resetNotify(commodities)
        } else {
            adapter.addNotify(commodities)
        }
    }
}
