/*
 * Shows product search results for one keyword, with a tab per shopping platform and sort buttons
 * that choose the order of results. startUI closes any open result page and launches a new one.
 * onCreate wires the views, attaches the presenters and adds the tabs. Tab and sort clicks change
 * view state and call showLoading. Each load from the pull listener reads that state through
 * jsonParams and passes it to CommodityPresenter, whose results come back through bindCommodities
 * into the adapter.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.AppManager
import com.base.library.expansion.setBold
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.analytics.MobclickAgent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.SearchResultContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.SearchHistoryPresenter
import com.selnotro.zhankebao.mvp.presenter.SearchResultPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.SearchResultAdapter
import kotlinx.android.synthetic.main.ui_search_result.*
import kotlinx.android.synthetic.main.view_tab.view.*

class SearchResultUI : FullUI(), SearchResultContract.View, ShareInfoContract.View, CommodityContract.View {
    companion object {
        /**
         * Marks an Int parameter as taking one of the constants below; with SOURCE retention it is
         * gone after compilation.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class SearchType

        /**
         * TaoBao to SuNing are the tab indices of the four platform tabs, in the order they are
         * added in onCreate. YouMi has no tab of its own.
         */
        const val TaoBao = 0
        const val JingDong = 1
        const val PinDuoDuo = 2
        const val SuNing = 3
        const val YouMi = 4
        /**
         * A type of YouMi opens the first tab (index 0), so the "Position" extra always names an
         * existing tab.
         */
        fun startUI(context: Context,
                    keyword: String? = null,
                    @SearchType type: Int,
                    platformEnable: Boolean = true) {
            val ui = Intent(context, SearchResultUI::class.java)
                    .putExtra("KeyWord", keyword)
                    .putExtra("Position", if (type == YouMi) 0 else type)
                    .putExtra("Enable", platformEnable)
            // Only one result page is kept open at a time
            for (activity in AppManager.activitys) {
                // Any result page still listed in AppManager is finished before the new one
                // starts, so back navigation never passes through an older result list.
                if (activity is SearchResultUI) {
                    activity.finish()
                }
            }
            context.startActivity(ui)
        }
    }

    private lateinit var adapter: SearchResultAdapter
    private var platformEnable = true
    // The presenters are created lazily. Three of them are attached in onCreate, before the tabs
    // are added, because selecting a tab already starts a load.
    private val mPresenter by lazy { SearchResultPresenter() }
    private val commodityPresenter by lazy { CommodityPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }
    private val historyPresenter by lazy { SearchHistoryPresenter() }
    // Price sort direction sent as "order". It starts at 1, each price click flips it, and
    // clicking any other sort button resets it to 1.
    private var sort = 1
    override fun del(id: String) {
        // The qualified super call runs the ShareInfoContract.View implementation of this member.
        super<ShareInfoContract.View>.del(id)
    }

    override fun showShareDialog(info: ShareInfo, shareTitle: String?, shareUrl: String?): Boolean {
        return super<ShareInfoContract.View>.showShareDialog(info, shareTitle, shareUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the views are set up. When false, the platform tabs and their indicator are
        // hidden and only the tab chosen by "Position" is used.
        platformEnable = intent.getBooleanExtra("Enable", true)
        setContentView(R.layout.ui_search_result)
        overridePendingTransition(0, 0)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        mPresenter.attachView(this)
        commodityPresenter.attachView(this)
        sharePresenter.attachView(this)

        tvReward.visibility = View.GONE
        if (!platformEnable) {
            tabLayout.visibility = View.GONE
            tabSpace.visibility = View.GONE
            tabIndicator.visibility = View.GONE
        }
        btnDel.visibility = View.VISIBLE
        tvSearch.text = intent.getStringExtra("KeyWord")

        // The keyword on screen is saved to the search history as soon as the page opens.
        historyPresenter.addHistory(this, tvSearch.text.toString().trim(), false)

        back.setMultipleClick {
            onBackPressed()
        }
        tvSearch.setMultipleClick {
            // Returns to the search screen with the current keyword, the selected platform and the
            // platform flag.
            SearchUI.startUI(this, tvSearch.text.toString(), tabLayout.selectedTabPosition, platformEnable)
        }
        btnDel.setMultipleClick {
            btnCancel.callOnClick()
        }
        // Opens the search screen with an empty keyword. btnDel reuses this handler.
        btnCancel.setMultipleClick {
            SearchUI.startUI(this, "", tabLayout.selectedTabPosition)
        }

        pullView!!.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SearchResultAdapter()
        pullView!!.setAdapter(adapter)
        pullView!!.setPullEnable(true, true)
        // jsonParams is rebuilt on every refresh or page load, so each load uses the keyword and
        // sort state at that moment.
        pullView!!.setPullListener { refresh, page ->
            commodityPresenter.loadCommodities(refresh, page, jsonParams)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false, tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true, tab)
            }

            // Before the first layout the tab bar has width 0, so the indicator cannot be placed.
            // The call is then repeated once with duration 0 on the next global layout, which
            // positions the indicator without animating.
            fun tabSelect(selected: Boolean, tab: TabLayout.Tab, duration: Long = 200L) {
                tab.customView?.apply {
                    isSelected = selected
                    tvTab.setBold(selected)
                    tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(if (selected) {
                        R.dimen.sp15
                    } else {
                        R.dimen.sp13
                    }).toFloat())
                }
                if (selected) {
                    if (tabLayout.width == 0) {
                        tabLayout.apply {
                            viewTreeObserver.addOnGlobalLayoutListener(
                                object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        tabSelect(selected, tab, 0)
                                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    }
                                })
                        }
                    } else {
                        // Each tab gets an equal slot of the bar, using integer division. For
                        // example, width 1080 and 4 tabs give slots of 270. Tab 2 with a 40px
                        // indicator then gives 135 + 540 − 20 = 655, the centre of slot 2 minus
                        // half the indicator.
                        val spaceCount = tabLayout.width / tabLayout.tabCount
                        val offset = spaceCount / 2f + tab.position * spaceCount -
                                tabIndicator.width / 2
                        tabIndicator.animate()
                                .setDuration(duration)
                                .translationX(offset)
                                .start()

                        // 友盟统计
                        when (tab.position) {
                            TaoBao -> {
                                MobclickAgent.onEvent(YouMiApplication.instance, "004")
                            }
                            JingDong -> {
                                MobclickAgent.onEvent(YouMiApplication.instance, "003")
                            }
                            PinDuoDuo -> {
                                MobclickAgent.onEvent(YouMiApplication.instance, "005")
                            }
                            SuNing -> {
                                MobclickAgent.onEvent(YouMiApplication.instance, "006")
                            }
                        }
                        // The list is reloaded only for a selection made after the bar has been
                        // laid out. A deferred first selection reloads through its layout
                        // callback.
                        pullView!!.showLoading(true)
                    }
                }
            }
        })
        mutableListOf("淘宝", "京东", "拼多多", "苏宁")
                .forEachIndexed { index, name ->
                    val tab = tabLayout.newTab()
                            .setCustomView(R.layout.view_tab)
                    tab.customView!!.tvTab.text = name
                    // Only the tab whose index matches the "Position" extra is added as selected.
                    tabLayout.addTab(tab, intent.getIntExtra("Position", 0) == index)
                }

        tvComposite.setMultipleClick {
            filterClick(tvComposite)
        }
        tvReward.setMultipleClick {
            filterClick(tvReward)
        }
        tvSales.setMultipleClick {
            filterClick(tvSales)
        }
        tvPrice.setMultipleClick {
            filterClick(tvPrice)
        }
        // Nothing is selected at this point, so this click selects the composite sort and starts
        // the first load.
        tvComposite.callOnClick()
    }

    // The old selection is read before all four buttons are cleared. Clicking an already selected
    // non-price button therefore leaves every button unselected, and jsonParams then sends no
    // orderType. The price button stays selected on every click and shows the direction that is
    // about to be sent. On the first price click, sort is 1, so the up icon is shown and sort
    // becomes 0. The next click shows the down icon and sets sort back to 1.
    private fun filterClick(view: TextView) {
        val press = view.isSelected
        tvComposite.setBold(false)
        tvReward.setBold(false)
        tvSales.setBold(false)
        tvPrice.setBold(false)
        tvComposite.isSelected = false
        tvReward.isSelected = false
        tvSales.isSelected = false
        tvPrice.isSelected = false
        if (view == tvPrice) {
            tvPrice.isSelected = true
            tvPrice.setBold(true)
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    if (sort == 1) {
                        R.mipmap.filter_sort_up
                    } else {
                        R.mipmap.filter_sort_down
                    }, 0)
            sort = if (sort == 1) 0 else 1
        } else {
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.filter_sort, 0)
            sort = 1
        }
        if (!press && view != tvPrice) {
            view.isSelected = true
            view.setBold(true)
        }
        pullView!!.showLoading(true)
    }

    // The getter builds a new object on each access. The source is the selected platform tab's
    // (tabs 0 to 3 follow PlatformEnum's order), or the mall's when the tabs are hidden. Composite,
    // or no button selected, adds neither "orderType" nor "order".
    private val jsonParams
        get() = JsonObject().apply {
            addProperty("keyword", tvSearch.text.toString())
            addProperty("source", if (platformEnable) PlatformEnum.values()[tabLayout.selectedTabPosition].code else PlatformEnum.YouMi.code)
            when {
                tvReward.isSelected -> addProperty("orderType", "reward")
                tvSales.isSelected -> addProperty("orderType", "sale")
                tvPrice.isSelected -> {
                    addProperty("orderType", "price")
                    addProperty("order", sort)
                }
            }
        }

    // The empty hint is set before the data, so an empty result names the current keyword. A
    // refresh replaces the list and a later page is appended.
    override fun bindCommodities(isRefresh: Boolean, data: List<Commodity>?) {
        pullView!!.setEmptyHint("没有搜索到 \"${tvSearch.text} \"相关商品")
        if (isRefresh) adapter.resetNotify(data) else adapter.addNotify(data)
    }

    // The view is looked up again on every access rather than stored.
    override fun getPullView(): PullRecyclerView? = findViewById(R.id.pullView)

    // Handles results in the same way as bindCommodities.
    override fun bindResult(isRefresh: Boolean, data: List<Commodity>?) {
        pullView!!.setEmptyHint("没有搜索到 \"${tvSearch.text} \"相关商品")
        if (isRefresh) adapter.resetNotify(data) else adapter.addNotify(data)
    }
}
