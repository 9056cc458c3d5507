/*
 * Builds a pull-to-refresh, two-column commodity grid whose header holds a banner, a category
 * grid, four fixed labels, a rush-buy strip and a good-goods strip. initViews attaches four
 * presenters to the fragment, inflates and wires the header, binds any stored HomeData, then
 * requests the first commodity page. Later pages come from the pull listener, which calls both the
 * topic and commodity presenters, and commodity results return through bindCommodities. setData
 * and initConfig may be called before or after initViews: isInit decides whether they touch the
 * header right away or only store values that initViews applies later.
 */
package com.selnotro.zhankebao.ui.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.strikeLine
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.cps.mvp.CpsContract
import com.cps.mvp.CpsPresenter
import com.glide.GlideApp
import com.glide.loadCircle
import com.glide.loadDefault
import com.google.gson.JsonObject
import com.talsanor.zhankebao.ui.SellingUi
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.analytics.MobclickAgent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.bean.Category
import com.selnotro.zhankebao.bean.ChoiceHomeData
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.HomeData
import com.selnotro.zhankebao.bean.TopicData
import com.selnotro.zhankebao.callback.BannerCallback
import com.selnotro.zhankebao.config.defaultInit
import com.selnotro.zhankebao.config.resetNotify
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.HomeContract
import com.selnotro.zhankebao.mvp.contract.TimekeeperContract
import com.selnotro.zhankebao.mvp.contract.TopicContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.TimekeeperPresenter
import com.selnotro.zhankebao.mvp.presenter.TopicPresenter
import com.selnotro.zhankebao.ui.activity.ChoiceHomeUI
import com.selnotro.zhankebao.ui.activity.CpsCommodityListUI
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.NiceCommodityListUI
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter
import com.selnotro.zhankebao.ui.adapter.YouMiBannerAdapter
import kotlinx.android.synthetic.main.fm_pager_pull.*

/**
 * 精选
 **/
class ZxhzHomeChoiceFm : BaseFm(), TopicContract.View, HomeContract.View, TimekeeperContract.View,
    CpsContract.View, CommodityContract.View {
    override val layout = R.layout.fm_pager_pull
    // Presenters are created lazily on first use and attached to this fragment in initViews before
    // any load is requested.
    private val timekeeperPresenter by lazy { TimekeeperPresenter() }
    private val topicPresenter by lazy { TopicPresenter() }
    val cpsPresenter by lazy { CpsPresenter() }
    private val mPresenter by lazy { CommodityPresenter() }

    // Pixel height that is negated into the header background's top margin, shifting the image up
    // by that amount.
    private var appbarHeight = 0
    // Set only at the end of initViews; until then setData, initConfig and onSelect store values
    // instead of touching views that do not exist yet.
    private var isInit = false
    private var homeData: HomeData? = null
    private var onPageChangeListener: OnPageChangeListener? = null

    // Logs an analytics event on every selection, but reloads topics from page 1 only after init,
    // and only when the pull view is neither loading nor holding a successful load.
    override fun onSelect(index: Int, button: TabButton?) {
        MobclickAgent.onEvent(YouMiApplication.instance, "002")
        if (isInit && !pullView!!.isLoading && !pullView!!.isSuccess) {
            topicPresenter.loadTopics(true, 1)
        }
    }

    override fun initViews() {
        timekeeperPresenter.attachView(this)
        topicPresenter.attachView(this)
        cpsPresenter.attachView(this)
        mPresenter.attachView(this)
        // The pull view passes isRefresh and pageIndex to the listener below.
        pullView!!.setPullEnable(false, true)
        // Both loaders receive the same page index, so topic and commodity paging advance
        // together.
        pullView!!.setPullListener { isRefresh, pageIndex ->
            topicPresenter.loadTopics(isRefresh, pageIndex)
            mPresenter.loadCommodities(isRefresh, pageIndex, jsonParams)
        }
        pullView!!.swipeRecyclerView.run {
            layoutManager = GridLayoutManager(this@ZxhzHomeChoiceFm.context, 2)
            addItemDecoration(
                GridDecoration().setBorder(
                    DisplayUtil.dp2px(8F), DisplayUtil.dp2px(5F), DisplayUtil.dp2px(8F), 0
                ).setSize(DisplayUtil.dp2px(3F), 0)
            )
        }
        // Inflated without attaching to the list, because addHeaderView below inserts it as the
        // list header.
        headerView = LayoutInflater.from(context).inflate(
            R.layout.header_home_choice,
            pullView!!.swipeRecyclerView,
            false
        )
        // changeListener is a property initializer, so it already exists when initViews runs even
        // though it is declared further down.
        bannerView = headerView.findViewById<ConvenientBanner<Banner>>(com.base.library.R.id.banner).apply {
            setOnPageChangeListener(changeListener)
            defaultInit()
        }
        // The eleme entry opens through cpsPresenter and needs the fragment to be attached, since
        // the context is cast to Activity with !!.
        bannerCallback = object : BannerCallback {
            override fun elemeClick() {
                cpsPresenter.openELeMe(context!! as Activity)
            }

            override fun inviteFriendClick() {

            }
        }
        bannerAdapter = YouMiBannerAdapter(bannerCallback)
        headerView.findViewById<RecyclerView>(R.id.rvCategory).run {
            layoutManager = GridLayoutManager(headerView.context, 5)
            addItemDecoration(GridDecoration().setSizeDp(0F, 12F))
            isNestedScrollingEnabled = false
            categoryAdapter = CategoryAdapter()
            adapter = categoryAdapter
        }
        headerView.findViewById<RecyclerView>(R.id.rvLabel).run {
            layoutManager = GridLayoutManager(headerView.context, 4)
            isNestedScrollingEnabled = false
            labelAdapter = LabelAdapter()
            adapter = labelAdapter
        }
        // Builds exactly four labels, which matches the fixed count that LabelAdapter reports.
        val labelList = ArrayList<ChoiceHomeData.Label>()
        val label1 = ChoiceHomeData.Label().apply {
            photoIcon = R.mipmap.choice_1
            title = "源头好货"
        }
        val label2 = ChoiceHomeData.Label().apply {
            photoIcon = R.mipmap.choice_2
            title = "口碑爆品"
        }
        val label3 = ChoiceHomeData.Label().apply {
            photoIcon = R.mipmap.choice_3
            title = "一站购齐"
        }
        val label4 = ChoiceHomeData.Label().apply {
            photoIcon = R.mipmap.choice_4
            title = "全场包邮"
        }
        labelList.add(label1)
        labelList.add(label2)
        labelList.add(label3)
        labelList.add(label4)
        labelAdapter.resetNotify(labelList)
        val spSetting: Int = DisplayUtil.dp2px(15F)
        headerView.findViewById<RecyclerView>(R.id.rvSelling).run {
            layoutManager = GridLayoutManager(headerView.context, 3)
            addItemDecoration(GridDecoration().setSizeDp(5F, 0F))
            sellingAdapter = SellingAdapter()
            adapter = sellingAdapter
        }
        // The rush-buy button reuses blockSelling's click handler, and bindData installs that
        // handler only when timeRushBuy is present.
        headerView.findViewById<View>(R.id.btnQg).setMultipleClick {
            headerView.findViewById<ConstraintLayout>(R.id.blockSelling).callOnClick()
        }
        // Delegates to the blockSelling1 handler set further below, which opens the good-goods
        // list.
        headerView.findViewById<View>(R.id.btnHaoHuo).setMultipleClick {
            headerView.findViewById<ConstraintLayout>(R.id.blockSelling1).callOnClick()
        }
        headerView.findViewById<RecyclerView>(R.id.rvSelling1).run {
            layoutManager = GridLayoutManager(headerView.context, 2)
            isNestedScrollingEnabled = false
            addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(5F)))
            sellingAdapter1 = SellingAdapter1()
            adapter = sellingAdapter1
        }
        // Casts the header's context to BaseUI, so the hosting activity must be a BaseUI.
        headerView.findViewById<ConstraintLayout>(R.id.blockSelling1).setMultipleClick {
            (headerView.context as BaseUI).openUI(NiceCommodityListUI::class.java)
        }
        pullView!!.swipeRecyclerView.addHeaderView(headerView)
        recommendAdapter = DefaultCommodityAdapter {

        }
        pullView!!.swipeRecyclerView.adapter = recommendAdapter
        // Applies whatever appbarHeight initConfig stored before init; after init, initConfig
        // reapplies the margin itself.
        headerView.findViewById<ImageView>(R.id.ivHeaderBg).run {
            (layoutParams as ViewGroup.MarginLayoutParams).run {
                topMargin = -appbarHeight
                layoutParams = this
            }
        }
        // Runs while isInit is still false, so only the analytics event fires and no topic reload
        // is triggered here.
        onSelect(0)
        isInit = true
        // Binds data that setData stored before the views existed.
        homeData?.let { bindData(it) }
        // Requests the first commodity page as a refresh, so bindCommodities replaces the grid
        // contents.
        mPresenter.loadCommodities(true, 1, jsonParams)
    }

    // Banner auto-turning runs only between onStart and onStop.
    override fun onStart() {
        bannerView.startTurning()
        super.onStart()
    }

    override fun onStop() {
        bannerView.stopTurning()
        super.onStop()
    }

    fun refresh() {
        topicPresenter.loadTopics(true, 1)
    }

    // A new JsonObject is built on every read, each carrying the fixed source and tag filters used
    // for both first and later pages.
    private val jsonParams: JsonObject
        get() = JsonObject().apply {
            addProperty("source", "mall")
            addProperty("tag", "tj")
        }

    override fun bindTopics(isRefresh: Boolean, data: List<TopicData>?) {

    }

    // A refresh replaces the list and any other page is appended. For example, page 1 from
    // initViews resets the grid, and a later load-more page adds to the end.
    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        if (isRefresh) {
            recommendAdapter.resetNotify(commodities)
        } else {
            recommendAdapter.addNotify(commodities)
        }
    }

    // Relies on view!!, so the pull view is only reachable after the fragment's view has been
    // created.
    override fun getPullView(): PullRecyclerView? = view!!.findViewById(R.id.pullView)

    // Returns this so callers can chain it with setData. Before init it only stores the height for
    // initViews to apply.
    fun initConfig(appbarHeight: Int): ZxhzHomeChoiceFm {
        this.appbarHeight = appbarHeight
        if (isInit) {
            headerView.findViewById<ImageView>(R.id.ivHeaderBg).run {
                (layoutParams as ViewGroup.MarginLayoutParams).run {
                    topMargin = -appbarHeight
                    layoutParams = this
                }
            }
        }
        return this
    }

    // Keeps both arguments so they survive until initViews; after init it rebinds immediately.
    fun setData(homeData: HomeData, onPageChangeListener: OnPageChangeListener): ZxhzHomeChoiceFm {
        this.homeData = homeData
        this.onPageChangeListener = onPageChangeListener
        if (isInit) {
            bindData(homeData)
        }
        return this
    }

    // Turning is enabled only with more than one banner: null gives size 0 and false, one banner
    // gives false, and two give true.
    override fun bindData(homeData: HomeData) {
        bannerView.resetNotify(
            bannerAdapter,
            homeData.zkbTopBanners,
            (homeData.zkbTopBanners?.size ?: 0) > 1
        )
        // Removes the category named "推荐" before binding. filter returns a mutable list, so the
        // cast holds, and a null list stays null.
        categoryAdapter.resetNotify(homeData.goodsTypes?.filter { it.name != "推荐" } as MutableList<Category>?)
        sellingAdapter1.resetNotify(homeData.goodGoods)
        // The rush-buy title, countdown, goods and click are updated only when timeRushBuy exists;
        // otherwise the previous values stay on screen.
        homeData.timeRushBuy?.let {
            headerView.findViewById<TextView>(R.id.tvSellingTime).text = it.scene
            // The timekeeper presenter receives the TextView itself together with the countdown
            // seconds and drives that view.
            timekeeperPresenter.timekeeper(headerView.findViewById<TextView>(R.id.tvTimekeeper), it.countdownSecond)
            sellingAdapter.resetNotify(it.goods)
            // Opens the selling screen with the rush-buy code, using an empty string when the code
            // is null.
            headerView.findViewById<ConstraintLayout>(R.id.blockSelling).setMultipleClick { _ ->
                SellingUi.start(context, it.code ?: "")
            }
        }
    }

    override fun bindTaoBaoHtml(content: String?) {
        super.bindTaoBaoHtml(content)
    }

    // Forwards each banner page selection to the listener given to setData, if one was set.
    private val changeListener = object : OnPageChangeListener {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        }

        override fun onPageSelected(index: Int) {
            onPageChangeListener?.onPageSelected(index)
            if (homeData == null) {

            } else {
                if (homeData?.topBannersBg.isNullOrEmpty()) {

                } else {
                    homeData?.topBannersBg?.size
                }
            }
        }
    }

    // All of these are assigned in initViews, and methods that run after init rely on that.
    private lateinit var bannerView: ConvenientBanner<Banner>
    private lateinit var bannerCallback: BannerCallback
    private lateinit var bannerAdapter: YouMiBannerAdapter
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var labelAdapter: LabelAdapter
    private lateinit var sellingAdapter: SellingAdapter
    private lateinit var sellingAdapter1: SellingAdapter1
    private lateinit var recommendAdapter: DefaultCommodityAdapter

    private lateinit var headerView: View

    // Always reports four rows regardless of its data, and each label must carry a photoIcon
    // because of the !! below.
    private inner class LabelAdapter : BaseRecyclerAdapter<ChoiceHomeData.Label>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_choice_label, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ChoiceHomeData.Label) {
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = bean.title
            holder.itemView.findViewById<ImageView>(R.id.ivLabel).setImageResource(bean.photoIcon!!)
        }

        override fun getItemCount(): Int {
            return 4
        }
    }

    // Appends an extra "all" cell and caps the total at ten cells. With 3 categories there are 4
    // cells and position 3 is type 1. With 12 categories there are 10 cells, position 9 is type 1,
    // and only the first 9 categories show.
    inner class CategoryAdapter : BaseRecyclerAdapter<Category>() {
        override fun getItemViewType(position: Int): Int {
            return if (position == 9 || position == super.getItemCount()) 1 else 0
        }

        override fun getItemCount(): Int {
            return Math.min(10, super.getItemCount() + 1)
        }

        /**
         * The "all" cell is filled once at creation with a fixed title, icon and click that opens
         * HomeUI on tab 1, so onBindViewHolder skips it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_choice_category, parent, false)
            ).run {
                if (viewType == 1) {
                    itemView.findViewById<TextView>(R.id.tvCategory).text = "全部"
                    itemView.findViewById<ImageView>(R.id.ivCategory).setImageResource(R.mipmap.ic_category_all)
                    itemView.findViewById<ImageView>(R.id.ivCategory).setMultipleClick {
                        HomeUI.startUI(parent.context, 1)
                    }
                }
                this@run
            }
        }

        /**
         * A tap on a category switches the hosting HomeUI to tab position + 1, which requires the
         * fragment's context to be a HomeUI.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            if (getItemViewType(holder.adapterPosition) != 1) {
                // The trailing "all" cell has no backing item, so it is only read here
                val bean = getItem(position)!!
                holder.itemView.findViewById<TextView>(R.id.tvCategory).text = bean.name
                GlideApp.with(holder.itemView).loadCircle(bean.logo, holder.itemView.findViewById(R.id.ivCategory))
                holder.itemView.setMultipleClick {
                    (context as HomeUI).setTabLayoutIndex(position + 1)
                }
            }
        }
    }

    // Each menu code maps to a platform list screen, the YouMi code opens ChoiceHomeUI, and "ele"
    // opens through cpsPresenter; any other code does nothing on tap.
    inner class MenuAdapter : BaseRecyclerAdapter<HomeData.Menus>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HomeData.Menus) {
            holder.itemView.findViewById<TextView>(R.id.tvMenu).text = bean.name
            GlideApp.with(holder.itemView).loadCircle(bean.icon, holder.itemView.findViewById(R.id.ivMenu))
            holder.itemView.setMultipleClick {
                when (bean.code) {
                    PlatformEnum.TaoBao.code -> CpsCommodityListUI.startUI(context!!, PlatformEnum.TaoBao)
                    PlatformEnum.JingDong.code -> CpsCommodityListUI.startUI(context!!, PlatformEnum.JingDong)
                    PlatformEnum.PinDuoDuo.code -> CpsCommodityListUI.startUI(context!!, PlatformEnum.PinDuoDuo)
                    PlatformEnum.SuNing.code -> CpsCommodityListUI.startUI(context!!, PlatformEnum.SuNing)
                    PlatformEnum.WeiPinHui.code -> CpsCommodityListUI.startUI(context!!, PlatformEnum.WeiPinHui)
                    PlatformEnum.YouMi.code -> context?.openUI(ChoiceHomeUI::class.java)
                    "ele" -> cpsPresenter.openELeMe(context!! as Activity)
                }
            }
        }
    }

    // Shows at most three rush-buy goods, even when more are supplied.
    inner class SellingAdapter : BaseRecyclerAdapter<Commodity>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_zxhz_home_selling, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return Math.min(3, super.getItemCount())
        }

        /**
         * Both prices get a "¥" prefix, and the market price is struck through.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            GlideApp.with(holder.itemView).loadDefault(bean.photo, holder.itemView.findViewById(R.id.iv))
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "¥" + "${bean.price}"
            holder.itemView.findViewById<TextView>(R.id.tvMarketPrice).run {
                text = "¥" + "${bean.priceMarket}"
                strikeLine()
            }
            // Forward touches to the header's rush-buy button
            holder.itemView.setOnTouchListener { v, event ->
                headerView.findViewById<View>(R.id.btnQg).onTouchEvent(event)
            }
        }
    }

    // Every good-goods item triggers blockSelling1's click, so all of them open the same list
    // screen.
    inner class SellingAdapter1 : BaseRecyclerAdapter<Commodity>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_zxhz_home_jx, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            GlideApp.with(holder.itemView).loadDefault(bean.photo, holder.itemView.findViewById(R.id.iv))

            holder.itemView.setMultipleClick {
                headerView.findViewById<ConstraintLayout>(R.id.blockSelling1).callOnClick()
            }
        }
    }

    // Inflates item_choice_commodity rows and always reports ten items, independent of the list it
    // holds.
    class RecommendAdapter(val shareClick: (Commodity) -> Unit) : BaseRecyclerAdapter<Commodity>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_choice_commodity, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return 10
        }
    }
}
