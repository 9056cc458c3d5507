/*
 * Shows one category's goods in a two-column grid, fed page by page by CommodityPresenter.
 * setCategory must be called before the first load, since each request reads the category id at
 * the moment it is made; a null category sends a null categoryId. Loading is lazy: initViews only
 * wires the list. The first page is requested when onSelect finds the list empty and idle, or when
 * refresh is called.
 */
package com.selnotro.zhankebao.ui.fragment

import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.view.TabButton
import com.google.gson.JsonObject
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Category
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter
import com.shihang.pulltorefresh.PullRecyclerView

/** A page of the home tab: the goods of one category, in a grid, paged. */
class HomeCommodityFm : BaseFm(), CommodityContract.View {
    override val layout = R.layout.fm_pager_pull
    private val mPresenter by lazy { CommodityPresenter() }
    /**
     * Given a click handler that does nothing.
     */
    private val adapter = DefaultCommodityAdapter { }
    private var category: Category? = null

    fun setCategory(type: Category): HomeCommodityFm {
        category = type
        return this
    }

    override fun initViews() {
        mPresenter.attachView(this)
        getPullView()!!.run {
            swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
            swipeRecyclerView.addItemDecoration(GridDecoration().setSizeDp(5f, 5f))
            setAdapter(adapter)
            setEmptyHint("没有商品 ~")
            setPullEnable(true, true)
            setPullListener { isRefresh, page ->
                mPresenter.loadCommodities(isRefresh, page, JsonObject().apply { addProperty("categoryId", category?.id) })
            }
        }
    }

    /** Loads the first page once the page is shown, unless it is loading or loaded. */
    override fun onSelect(index: Int, button: TabButton?) {
        // Before the view exists, nothing is loaded.
        val pull = view?.let { getPullView() } ?: return
        if (!pull.isLoading && adapter.itemCount == 0) refresh()
    }

    fun refresh() {
        // showLoading(true) shows the loading view and asks for page 1, whether or not pulling
        // down is enabled.
        getPullView()?.showLoading(true)
    }

    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        // A refresh replaces the rows, and a load more appends them.
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }

    override fun getPullView(): PullRecyclerView? = view?.findViewById(R.id.pullView)
}
