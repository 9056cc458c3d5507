/*
 * Shows the home screen: a status view covers the first load, `mPresenter.loadData()` fetches a
 * `HomeData`, and `bindData` or `showError` handles the result. On the first successful load,
 * `bindData` builds one child fragment and one tab per goods type, in the same order, so tab i
 * matches page i in `fms`. Two listeners keep `TabLayout` and `ViewPager` in step and tell child
 * fragments when they are selected or unselected. Later results come from pull-to-refresh and only
 * refresh the visible child.
 */
package com.selnotro.zhankebao.ui.fragment

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.ui.WebUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.FileUtils
import com.base.library.view.TabButton
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadCircle
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.HomeData
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.http.HttpClient
import com.selnotro.zhankebao.mvp.contract.HomeContract
import com.selnotro.zhankebao.mvp.presenter.HomePresenter
import com.selnotro.zhankebao.ui.activity.ChoiceHomeUI
import com.selnotro.zhankebao.ui.activity.CpsCommodityListUI
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.SearchUI
import com.selnotro.zhankebao.ui.activity.ShopCartUI
import kotlinx.android.synthetic.main.fm_home.view.*

class HomeFm : BaseFm(), HomeContract.View {

    private val mPresenter: HomePresenter by lazy { HomePresenter() }
    // Set in `initViews` and used by `bindData`, so data must not arrive before `initViews` has
    // run.
    private lateinit var titleMenuAdapter: TitleMenuAdapter
    override val layout = R.layout.fm_home

    // Runs from `initViews`, from the retry button and from the host's tab switching. A request
    // starts only when the status view is neither loading nor showing content, so switching back
    // to this tab after a successful load does not fetch again.
    override fun onSelect(index: Int, button: TabButton?) {
        setDayStatus()
        if (!requireView().statusView.isLoading && !requireView().statusView.isSuccess) {
            requireView().statusView.showLoading()
            mPresenter.loadData()
        }
    }

    override fun initViews() {
        // Pads the refresh header and title bar by the status bar height so they sit below it.
        initStatusBarHeight(requireView().refreshHeader)
        initStatusBarHeight(requireView().titleLayout)
        GlideApp.with(this).load(FileUtils.getResUri(context!!, R.mipmap.title_home_icon)).into(requireView().ivAvatar)
        // Attached before `onSelect(0)` at the end of this method starts the first request.
        mPresenter.attachView(this)
        requireView().btnClass.setMultipleClick {
            HomeUI.startUI(context!!, 1)
        }
        requireView().statusView.visibility = View.VISIBLE
        // Retry only happens from an error state, which is neither loading nor success, so
        // `onSelect` passes its guard and reloads.
        requireView().statusView.setOnRetryClickListener {
            onSelect(0)
        }
        // A pull refresh reloads without showing loading. `showError` and `bindData` use
        // `isLoading` to tell this case apart from the first load.
        requireView().refreshLayout.setOnRefreshListener {
            mPresenter.loadData()
        }
        requireView().statusView.setOnViewStatusChangeListener { previousStatus, currentStatus ->
            if (currentStatus != MultipleStatusView.STATUS_CONTENT) { // 当前不是内容状态，禁止下拉刷新
                requireView().refreshLayout.setEnableRefresh(false)
            } else { // 当前是内容状态，允许下拉刷新
                requireView().refreshLayout.setEnableRefresh(true)
            }
        }
        //标题菜单
        requireView().titleMenuRecycler.layoutManager = GridLayoutManager(context!!, 4)
        requireView().titleMenuRecycler.addItemDecoration(GridDecoration().setSizeDp(5f, 0f))
        titleMenuAdapter = TitleMenuAdapter()
        requireView().titleMenuRecycler.adapter = titleMenuAdapter
        // Selection styling is 18sp bold and unselected styling is 14sp normal. Each change is
        // also forwarded to the matching child fragment in `fms`.
        requireView().tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // `fms` is null until `bindData` has built pages. Its indices line up with tab
                // positions because both come from `goodsTypes`.
                fms?.get(tab.position)?.onUnSelect(tab.position, null)
                tab.customView?.apply {
                    this.findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = false
                    this.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Passing `false` jumps straight to the page without a scroll animation.
                requireView().viewPager.setCurrentItem(tab.position, false)
                appbarOffsetY.let {
                }
                tab.customView?.apply {
                    this.findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = true
                    this.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.sp18).toFloat())
                }
                // Tells the newly visible child it is selected and asks its view to lay out again.
                fms?.get(tab.position)?.apply {
                    this.onSelect(tab.position, null)
                    this.view?.requestLayout()
                }
            }

        })
        requireView().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Keeps the tab in step with swipes. When the tab is already selected, for example
            // because the tab listener just moved the pager, nothing happens, which stops the two
            // listeners from bouncing back and forth.
            override fun onPageSelected(p0: Int) {
                if (p0 != requireView().tabLayout.selectedTabPosition) {
                    requireView().tabLayout.getTabAt(p0)?.select()
                }
            }

        })
        requireView().ivShopCart.checkLoginClick {
            context?.openUI(ShopCartUI::class.java)
        }
        requireView().btnSearch.setMultipleClick { SearchUI.startUI(context!!) }
        requireView().btnSearch2.setMultipleClick { SearchUI.startUI(context!!) }
        requireView().btnTop.setMultipleClick {

        }
        onSelect(0)
    }

    private var appbarOffsetY = 0
    // Child pages in tab order; null before the first successful `bindData`.
    private var fms: MutableList<BaseFm>? = null

    // Builds a banner page listener bound to one `HomeData`; it is passed to `ZxhzHomeChoiceFm`
    // along with the data.
    private fun getPageChangeListener(data: HomeData) = object : OnPageChangeListener {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        }

        override fun onPageSelected(index: Int) {
            if (!data.topBannersBg.isNullOrEmpty()) {
                data.topBannersBg.size
            }
        }
    }

    // During the first load, the status view switches to a full-screen error, or a no-network
    // screen when the code is `HttpClient.NO_NETWORK`. Otherwise the error came from a pull
    // refresh, so only the refresh is finished as failed and the current content stays visible.
    override fun showError(error: String, code: Int) {
        super.showError(error, code)
        if (requireView().statusView.isLoading) {
            // 1003: 无网络
            if (code == HttpClient.NO_NETWORK) {
                requireView().statusView.showNoNetwork(error)
            } else {
                requireView().statusView.showError(error)
            }
        } else {
            requireView().refreshLayout.finishRefresh(false)
        }
    }

    // Has three paths. If content is already shown, the data is a refresh result. If the status
    // view is loading, this is the first load and builds the pages. In any other state the data is
    // ignored.
    override fun bindData(homeData: HomeData) {
        GlideApp.with(requireView().ivAvatarIcon).load(homeData.topIcon?.photo).into(requireView().ivAvatarIcon)
        requireView().ivAvatarIcon.setMultipleClick {
            // The click does nothing when the icon has no URL.
            homeData.topIcon?.url?.let { url ->
                WebUI.start(context!!, "", url)
            }
        }
        titleMenuAdapter.resetNotify(homeData.funNavs)
        if (requireView().statusView.isSuccess) {
            requireView().refreshLayout.finishRefresh(true)
            // `getOrNull` yields null when no tab is selected (position -1) or there are no pages,
            // and then no child is refreshed. Only the visible child receives the new data.
            fms?.getOrNull(requireView().tabLayout.selectedTabPosition)?.let {
                when (it) {
                    is ZxhzHomeChoiceFm -> {//首页精选
                        it.setData(homeData, getPageChangeListener(homeData))
                        it.refresh()
                    }
                    is HomeCommodityFm -> {
                        it.refresh()
                    }
                }
            }
            return
        }
        if (requireView().statusView.isLoading) {
            requireView().statusView.showContent()
            // With no goods types the content shows without any tabs or pages, and `fms` stays
            // null.
            if (homeData.goodsTypes.isNullOrEmpty()) {
                return
            }
        } else {
            return
        }
        // This point is reached only once, the first time content is shown. Later results take the
        // success branch above.
        fms = mutableListOf()
        homeData.goodsTypes.forEach {
            // The goods type with id "tj" gets the curated choice page configured with 100dp.
            // Every other id gets a generic commodity list for that category.
            when (it.id) {
                "tj" -> {//首页精选
                    fms?.add(ZxhzHomeChoiceFm().initConfig(DisplayUtil.dp2px(100f)).setData(homeData, getPageChangeListener(homeData)))
                }
                else -> {//商品列表通用
                    fms?.add(HomeCommodityFm().setCategory(it))
                }
            }
        }
        val adapter = SupportFragmentAdapter(childFragmentManager, fms!!)
        requireView().viewPager.adapter = adapter
        // Adding the first tab to an empty `TabLayout` selects it. That fires `onTabSelected` for
        // position 0, which sets the pager, bolds the tab and calls the first child's `onSelect`.
        homeData.goodsTypes.forEach {
            //添加tab
            requireView().tabLayout.addTab(requireView().tabLayout.newTab().setCustomView(R.layout.item_home_tab).apply {
                if (customView != null) {
                    this.customView?.findViewById<TextView>(R.id.tvTab)?.text = it.name
                }
            })
        }
    }

    // Fills the 4-column title menu grid with a single row.
    inner class TitleMenuAdapter : BaseRecyclerAdapter<HomeData.Menus>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_title_menu, parent, false))
        }

        override fun getItemCount(): Int {
            // Caps the list, for example 6 menus show only the first 4.
            return Math.min(super.getItemCount(), 4)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HomeData.Menus) {
            GlideApp.with(holder.itemView).loadCircle(bean.icon, holder.getView<ImageView>(R.id.ivTitleMenu))
            holder.itemView.setMultipleClick {
                // Platform codes open the commodity list for that platform, the `YouMi` code opens
                // `ChoiceHomeUI`, and any other code does nothing on click.
                when (bean.code) {
                    PlatformEnum.TaoBao.code -> {
                        CpsCommodityListUI.startUI(context!!, PlatformEnum.TaoBao)
                    }
                    PlatformEnum.JingDong.code -> {
                        CpsCommodityListUI.startUI(context!!, PlatformEnum.JingDong)
                    }
                    PlatformEnum.PinDuoDuo.code -> {
                        CpsCommodityListUI.startUI(context!!, PlatformEnum.PinDuoDuo)
                    }
                    PlatformEnum.SuNing.code -> {
                        CpsCommodityListUI.startUI(context!!, PlatformEnum.SuNing)
                    }
                    PlatformEnum.YouMi.code -> {
                        context?.openUI(ChoiceHomeUI::class.java)
                    }
                }
            }
        }
    }

    fun setTabLayoutIndex(position: Int) {
        // Posting runs the selection after the current message, for example once a pending layout
        // has finished. The tab at `position` must exist by then, or `!!` throws.
        requireView().tabLayout.postDelayed(object : Runnable {
            override fun run() {
                requireView().tabLayout.getTabAt(position)!!.select()
            }
        }, 0)
    }
}
