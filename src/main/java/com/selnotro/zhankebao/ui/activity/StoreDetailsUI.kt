/*
 * Shows a merchant's store as a header above a paged, two-column grid of its goods. The store's id
 * comes from the "ID" extra. Each pull-to-refresh reloads the header through StorePresenter and
 * the first page through StoreCommodityListPresenter. Each load-more asks only for the next page,
 * and bindCommodities either replaces or appends. The collect button's selected state holds
 * whether the store is collected: bindStore and collectSuccess set it, and each tap asks for the
 * opposite. All four presenters are attached before any load can start.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.glide.GlideApp
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.StoreInfo
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.contract.StoreCommodityListContract
import com.selnotro.zhankebao.mvp.contract.StoreContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.mvp.presenter.StoreCommodityListPresenter
import com.selnotro.zhankebao.mvp.presenter.StorePresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter

/** A merchant's store: its name and address, collect, a search of its goods, and its goods. */
class StoreDetailsUI : FullUI(), StoreContract.View, StoreCommodityListContract.View, CollectContract.View,
    ShareInfoContract.View {

    companion object {
        /**
         * The merchant's user id travels as the "ID" extra, which mchUserId reads.
         */
        fun startUI(context: Context, mchUserId: String?) {
            context.startActivity(Intent(context, StoreDetailsUI::class.java).putExtra("ID", mchUserId))
        }
    }

    private val storePresenter by lazy { StorePresenter() }
    private val listPresenter by lazy { StoreCommodityListPresenter() }
    private val collectPresenter by lazy { CollectPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }
    private lateinit var adapter: DefaultCommodityAdapter
    private lateinit var header: View
    /**
     * Read lazily from the intent on first use; it is null if the extra was missing.
     */
    private val mchUserId by lazy { intent.getStringExtra("ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_goods_list)
        setNightStatus()
        initStatusBarHeight(findViewById(R.id.titleLayout))
        findViewById<TextView>(R.id.tvTitle).text = "店铺"
        findViewById<View>(R.id.back).setMultipleClick { finish() }
        storePresenter.attachView(this)
        listPresenter.attachView(this)
        collectPresenter.attachView(this)
        sharePresenter.attachView(this)
        // With attachToRoot true, inflate returns headerLayout itself, so header is that
        // FrameLayout and the lookups below search inside it.
        header = LayoutInflater.from(this).inflate(R.layout.header_store_details, findViewById<FrameLayout>(R.id.headerLayout), true)
        header.findViewById<View>(R.id.btnSearch).setMultipleClick { GoodsSelectorUI.start(this, mchUserId) }
        val btnCollect = header.findViewById<TextView>(R.id.btnCollect)
        // Runs only through checkLoginClick; it asks for the opposite of the current selected
        // state, and collectSuccess then updates the button.
        btnCollect.checkLoginClick { collectPresenter.collect("4", mchUserId, !btnCollect.isSelected) }
        // Throws if the layout has no pullView; the later steps need it.
        val pullView = getPullView()!!
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSizeDp(8f, 8f))
        // A share tap requests share info for that item's id, photo and name.
        adapter = DefaultCommodityAdapter { sharePresenter.getCommodityShareInfo(this, it.id, it.photo, it.name) }
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("店铺还没有商品")
        // Both refresh and load-more are on, since the goods come in pages.
        pullView.setPullEnable(true, true)
        pullView.setPullListener { isRefresh, page ->
            if (isRefresh) storePresenter.loadStore(mchUserId)
            // The store filter is sent as JSON with mchUserId, and the page number comes from the
            // pull view.
            listPresenter.loadCommodities(JsonObject().apply { addProperty("mchUserId", mchUserId) }, isRefresh, page)
        }
        pullView.showLoading()
    }

    override fun getPullView(): PullRecyclerView? = findViewById(R.id.pullView)

    override fun bindStore(store: StoreInfo) {
        GlideApp.with(this).load(store.mchLogo).into(header.findViewById<ImageView>(R.id.ivLogo))
        header.findViewById<TextView>(R.id.tvStoreName).text = store.mchName
        header.findViewById<TextView>(R.id.tvAddress).text = store.address
        header.findViewById<TextView>(R.id.tvGoodsNum).text = "在售商品 ${store.goodsNum}"
        // Passes the server's collected flag through collectSuccess, so the button's state and
        // label are set in a single place.
        collectSuccess(store.haveCollection, "4", store.mchUserId)
    }

    override fun collectSuccess(isCollect: Boolean, type: String, id: String?) {
        header.findViewById<TextView>(R.id.btnCollect).apply {
            isSelected = isCollect
            // Selected state and label always change together, and the next tap reads that state.
            text = if (isCollect) "已收藏" else "收藏"
        }
    }

    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        // A refresh replaces the list; load-more appends the next page.
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }
}
