/*
 * Shows the user's small shop. It has a collapsing header with avatar, name, phone and share
 * button, a search field that rises and narrows as the app bar collapses, and four commodity
 * fragments in a ViewPager driven by a TabLayout. onCreate attaches both presenters, wires the
 * layout, scroll, tab and page listeners, builds the fragment list, then shows the loading state
 * and requests shop info. The presenter answers through bindShopInfo or showError, which both end
 * any pull-to-refresh. Tab selection and page swipes drive each other, and an OK result from the
 * goods chooser reloads the shop info.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.hideSoftInputFromWindow
import com.base.library.expansion.setBold
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadAvatar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.SmallShopInfo
import com.talsanor.zhankebao.contract.SmallShopInfoContract
import com.talsanor.zhankebao.fragment.MySmallStoreCommodityFm
import com.talsanor.zhankebao.presenter.SmallShopInfoPresenter
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.http.HttpClient
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import kotlinx.android.synthetic.main.ui_my_small_store.*

import java.util.ArrayList
import kotlin.math.max

class MySmallStoreUi : FullUI(), SmallShopInfoContract.View, ShareInfoContract.View {

    /**
     * Both presenters are created on first use and attached in onCreate before any request is
     * made, so their callbacks reach this view.
     */
    private val infoPresenter by lazy { SmallShopInfoPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_my_small_store)
        setDayStatus()
        initStatusBarHeight(refreshHeader)
        initStatusBarHeight(titleLayout)
        initStatusBarHeight(toolbar)

        findViewById<View>(R.id.titleLayout).setOnClickListener { }

        infoPresenter.attachView(this)
        sharePresenter.attachView(this)

        val titleLayout = findViewById<View>(R.id.titleLayout)

        // Pull-to-refresh only reloads shop info. The spinner is closed later by bindShopInfo or
        // showError.
        refreshLayout.setOnRefreshListener {
            this.infoPresenter.loadShopInfo()
        }
        // Holds the search field's first nonzero width. The width shrinking below always starts
        // from this unshrunk width, not from the width it last set.
        var btnSearchWidth = 0
        // Runs once after the title bar is measured. It pads top_ll by the title height so the
        // header starts below the bar, then waits for top_ll's layout to set the search field's
        // top margin to blockTop's height minus 50dp. Each listener removes itself, so each fires
        // only once.
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                top_ll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val btnSearchLayoutParams = btnSearch.layoutParams as ViewGroup.MarginLayoutParams
                        btnSearchLayoutParams.topMargin = blockTop.height - DisplayUtil.dp2px(50f)
                        btnSearch.layoutParams = btnSearchLayoutParams
                        top_ll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
                top_ll.setPadding(top_ll.paddingLeft, titleLayout.height,
                    top_ll.paddingRight, top_ll.paddingBottom)
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            refreshLayout.isEnabled = verticalOffset >= 0
            if (btnSearchWidth == 0) {
                btnSearchWidth = btnSearch.width
            }
            // maxScroll is how far the search field travels before it sits centred in the action
            // bar. For example, topMargin 200, title 150, action bar 100 and field 40 give 200 -
            // 150 + 30 + 40 = 120.
            val maxScroll = (btnSearch.layoutParams as ViewGroup.MarginLayoutParams).topMargin - titleLayout.height +
                    (actionbar.height - btnSearch.height) / 2 + btnSearch.height  //滑动的最大距离
            // Guards the division below, since before layout these sizes can sum to zero or less.
            if (maxScroll <= 0) return@OnOffsetChangedListener
            // scale runs from 0 to 1. With maxScroll 120 and offset -60 it is 0.5, so the header
            // views fade to alpha 0.5 and the field moves up 60px, never past -120.
            val scale = Math.min(Math.abs(verticalOffset), maxScroll) * 1.0f / maxScroll
            tvTitle.alpha = 1 - scale
            tvName.alpha = tvTitle.alpha
            tvPhone.alpha = tvTitle.alpha
            ivAvatar.alpha = tvTitle.alpha
            btnShare.alpha = tvTitle.alpha
            btnSearch.translationY = max(verticalOffset, -maxScroll).toFloat()

            val margin = DisplayUtil.dp2px(8f)
            val avatarSpace = ivAvatar.width + margin
            // rate is the field's upward travel divided by the header's scroll range less the
            // title bar and 10dp. The width drops by rate times twice the avatar width plus 8dp.
            // For example, rate 0.5, avatar 100px and margin 16px take 116px off.
            val topLayoutMaxScroll = top_ll.height - titleLayout.height-DisplayUtil.dp2px(10f)
            val btnSearchLayoutParams = btnSearch.layoutParams as ViewGroup.MarginLayoutParams
            val rate=btnSearch.translationY /-topLayoutMaxScroll
            val width = btnSearchWidth - (rate*2*avatarSpace).toInt()
            // The offset is told on every layout; a width set again would ask for another one.
            if (btnSearchLayoutParams.width != width) {
                btnSearchLayoutParams.width = width
                btnSearch.layoutParams = btnSearchLayoutParams
            }

        })
        // Refresh is enabled only while content is shown, so the loading and error views can't be
        // pulled.
        statusView.setOnViewStatusChangeListener { _, newStatus ->
            if (newStatus == MultipleStatusView.STATUS_CONTENT) {
                refreshLayout.setEnableRefresh(true)
            } else {
                refreshLayout.setEnableRefresh(false)
            }
        }
        // Every editor action hides the keyboard and is consumed, but only the search action
        // reloads.
        btnSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                infoPresenter.loadShopInfo()
            }
            btnSearch.hideSoftInputFromWindow()
            true
        }

        // The order must match the tab titles below, because a tab's position indexes both the
        // pager and fms. The first fragment gets the logged-in user's id and true, and the others
        // get type strings.
        fms = ArrayList()
        fms!!.apply {
            add(MySmallStoreCommodityFm().setType(YouMiApplication.loginData?.id, true))
            add(MySmallStoreCommodityFm().setType("0"))
            add(MySmallStoreCommodityFm().setType("1"))
            add(MySmallStoreCommodityFm().setType("2"))
        }


        // The callback given to the adapter adds four custom tab views, selecting only the first.
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms!!) { _ ->
            mutableListOf("热卖推荐", "我的宝贝", "柚米精选", "附近宝贝").forEachIndexed { index, title ->
                val tab = tabLayout.newTab().setCustomView(R.layout.view_tab)
                tab.customView!!.findViewById<TextView>(R.id.tvTab).text = title
                tabLayout.addTab(tab, index == 0)
            }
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

            // Restyles the tab's custom view as bold and 18 when selected, or plain and 14
            // otherwise. On select it also slides the indicator, moves the pager without animation
            // and notifies the fragment; on unselect it only notifies. If the TabLayout has no
            // width yet, the call repeats once after layout with zero animation time.
            fun tabSelect(isSelect: Boolean, tab: TabLayout.Tab, delay: Long = 200) {
                tab.customView?.run {
                    isSelected = isSelect
                    findViewById<TextView>(R.id.tvTab).setBold(isSelect)
                    findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(if (isSelect) R.dimen.sp18 else R.dimen.sp14)
                            .toFloat()
                    )
                }
                if (isSelect) {
                    if (tabLayout.width == 0) {
                        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                tabSelect(isSelect, tab, 0)
                                tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                        return
                    }
                    // Tabs are treated as equal widths. A width of 1000 with 4 tabs gives space
                    // 250, so tab 2 with a 40px indicator moves to 500 + 125 - 20 = 605.
                    val space = tabLayout.width / tabLayout.tabCount

                    tabIndicator.animate().setDuration(delay)
                        .translationX(tab.position * space + space / 2f - tabIndicator.width / 2).start()
                    viewPager.setCurrentItem(tab.position, false)
                    fms?.get(tab.position)?.onSelect(tab.position, null)
                } else {
                    fms?.get(tab.position)?.onUnSelect(tab.position, null)
                }
            }

        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Selects only when the positions differ, because selecting a tab sets the pager
            // again.
            override fun onPageSelected(position: Int) {
                if (position != tabLayout.selectedTabPosition) {
                    tabLayout.getTabAt(position)?.select()
                }
            }

        })

        btnBack.setOnClickListener { finish() }

        btnShare.setMultipleClick {
            // Requests share info for the logged-in user's id, passing two empty strings.
            sharePresenter.getShopShareInfo(this, YouMiApplication.loginData?.id,"","")
        }

        btnAdd.setMultipleClick {
            // Opens the goods chooser with request code CODE and the current tab. onActivityResult
            // reloads on an OK result.
            SmallStoreChooseGoodsUi.start(this, CODE,tabLayout.selectedTabPosition)
        }

        // showError checks this loading state to choose between a full error view and just ending
        // a refresh.
        statusView.showLoading()
        infoPresenter.loadShopInfo()
    }
    private val CODE=113
    /**
     * Reads the search text on demand from the field.
     */
    val keyWord get() = btnSearch.text.toString()

    /**
     * Null until onCreate fills it, so the callbacks use safe calls or check it first.
     */
    var fms: MutableList<MySmallStoreCommodityFm>? = null

    /**
     * A failure during the first load replaces the page with an error view, using the no-network
     * view for code 1003. A failure during a pull refresh only ends that refresh as failed and
     * keeps the current content.
     */
    override fun showError(error: String, code: Int) {
        super<SmallShopInfoContract.View>.showError(error, code)
        if (statusView.isLoading) {
            if (code == HttpClient.NO_NETWORK) {
                statusView.showNoNetwork(error)
            } else {
                statusView.showError(error)
            }
        } else {
            refreshLayout.finishRefresh(false)
        }
    }

    /**
     * Re-enables and ends the refresh, shows content, fills the header, and scrolls the current
     * fragment to its top.
     */
    override fun bindShopInfo(info: SmallShopInfo) {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.finishRefresh(true)

        statusView.showContent()

        GlideApp.with(this).loadAvatar(info.logo, ivAvatar)
        tvName.text = info.name
        tvPhone.text = info.phone
        if (!fms.isNullOrEmpty()) {
            // After the layout that the shown content asks for, which makes the pager's pages.
            viewPager.post { fms!![viewPager.getCurrentItem()].toTop() }
        }

        // The listener is set again on every bind, so the mini program opens at the latest
        // info.linkUrl.
        btnLook.setMultipleClick {
            val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req().apply {
                userName = "YOUR_MINI_PROGRAM_ID"
                path = info.linkUrl
                // release version of the mini program
                miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            }
            api.sendReq(req)
        }

    }

    /**
     * Launches this screen with a plain intent that carries no extras.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MySmallStoreUi::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the goods chooser reloads. Cancelled or other results are
        // ignored.
        if(resultCode==Activity.RESULT_OK&&requestCode==CODE){
            infoPresenter.loadShopInfo()
        }
    }
}
