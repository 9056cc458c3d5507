/*
 * Runs the home tab: a pull-to-refresh list of recommended topics and commodities sits under a
 * header made of a banner, a five-column menu grid and a horizontal flash-sale strip. The host can
 * call setData and initConfig before or after initViews. isInit decides whether these calls touch
 * views at once or only store their values for initViews to apply. bindData fills the header from
 * a HomeData. List pages are requested through topicPresenter.loadTopics and arrive in bindTopics,
 * which replaces the list on refresh and appends otherwise. When the banner page changes, the
 * header background switches to the topBannersBg entry at the same index.
 */
package com.selnotro.zhankebao.ui.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setColorText
import com.base.library.expansion.setMoneyStr
import com.base.library.fragment.BaseFm
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.cps.mvp.CpsContract
import com.cps.mvp.CpsPresenter
import com.glide.GlideApp
import com.glide.loadCircle
import com.glide.loadDefault
import com.glide.loadRound
import com.google.android.flexbox.FlexboxLayoutManager
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.analytics.MobclickAgent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.HomeData
import com.selnotro.zhankebao.bean.TopicData
import com.selnotro.zhankebao.callback.BannerCallback
import com.selnotro.zhankebao.config.bannerClick
import com.selnotro.zhankebao.config.defaultInit
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.platformIcon
import com.selnotro.zhankebao.config.resetNotify
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.mvp.contract.HomeContract
import com.selnotro.zhankebao.mvp.contract.TimekeeperContract
import com.selnotro.zhankebao.mvp.contract.TopicContract
import com.selnotro.zhankebao.mvp.presenter.TimekeeperPresenter
import com.selnotro.zhankebao.mvp.presenter.TopicPresenter
import com.selnotro.zhankebao.ui.activity.ChoiceHomeUI
import com.selnotro.zhankebao.ui.activity.CpsCommodityListUI
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.TopicCommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.TopicDetailsUI
import com.selnotro.zhankebao.ui.adapter.LabelAdapter
import com.selnotro.zhankebao.ui.adapter.YouMiBannerAdapter

import kotlinx.android.synthetic.main.fm_pager_pull.*
import kotlinx.android.synthetic.main.header_home_choice.view.*
import kotlinx.android.synthetic.main.item_home_menu.view.*
import kotlinx.android.synthetic.main.item_home_selling.view.*
import kotlinx.android.synthetic.main.item_recommend_fm.view.*
import kotlinx.android.synthetic.main.item_recommend_topic.view.*

class HomeChoiceFm : BaseFm(), TopicContract.View, HomeContract.View, TimekeeperContract.View, CpsContract.View {
    override val layout = R.layout.fm_pager_pull

    // Always records analytics event "002", but requests page 1 only after the views exist and
    // while the list is neither loading nor already loaded. initViews calls this before it sets
    // isInit, so that call records only the event.
    override fun onSelect(index: Int, button: TabButton?) {
        MobclickAgent.onEvent(YouMiApplication.instance, "002")
        if (isInit && !pullView.isLoading && !pullView.isSuccess) {
            topicPresenter.loadTopics(true, 1)
        }
    }

    // The presenters are created on first use and attached to this view in initViews before any
    // request is made.
    private val timekeeperPresenter by lazy { TimekeeperPresenter() }
    private val topicPresenter by lazy { TopicPresenter() }
    internal val cpsPresenter by lazy { CpsPresenter() }

    private lateinit var bannerView: ConvenientBanner<Banner>
    // Applied as a negative top margin on the header background. Zero until initConfig supplies
    // it.
    private var appbarHeight = 0
    internal lateinit var headerView: View
    private lateinit var bannerAdapter: YouMiBannerAdapter
    private lateinit var bannerCallback: BannerCallback
    private lateinit var recommendAdapter: RecommendAdapter
    private lateinit var menuAdapter: MenuAdapter
    // Set through setData. It receives every banner page selection before the background swap.
    private var onPageChangeListener: OnPageChangeListener? = null
    // Becomes true only at the end of initViews. Until then, setData and initConfig must not touch
    // headerView, which is still uninitialised.
    private var isInit = false
    private lateinit var sellingAdapter: SellingAdapter
    // Kept so that data given before initViews can be bound afterwards, and so that page changes
    // can look up background images.
    private var homeData: HomeData? = null
    // Of its callbacks, only onPageSelected does anything. Example: with three backgrounds,
    // selecting page 2 loads bannerBgs[2]. With two, page 2 leaves the current background, and a
    // null or empty list skips the lookup.
    private val changeListener = object : OnPageChangeListener {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        }

        override fun onPageSelected(position: Int) {
            onPageChangeListener?.onPageSelected(position)
            val home = homeData ?: return
            val bannerBgs = home.topBannersBg
            if (bannerBgs.isNullOrEmpty()) return
            if (position < bannerBgs.size) {
                GlideApp.with(headerView.ivHeaderBg).load(bannerBgs[position].photo).into(headerView.ivHeaderBg)
            }
        }
    }

    // Uses the CpsContract.View default through a qualified super call, so that inherited
    // behaviour is what runs.
    override fun bindTaoBaoHtml(html: String?) = super<CpsContract.View>.bindTaoBaoHtml(html)

    // Attaches the presenters, sets up the pull list and builds the header with its nested lists.
    // It then applies the stored margin, marks the fragment ready and binds any HomeData that
    // arrived early.
    override fun initViews() {
        timekeeperPresenter.attachView(this)
        topicPresenter.attachView(this)
        cpsPresenter.attachView(this)
        pullView.run {
            setBackgroundColor(Color.WHITE)
            setPullEnable(false, true)
            // Passes the pull view's refresh flag and page number straight to the topic request.
            setPullListener { isRefresh, page ->
                topicPresenter.loadTopics(isRefresh, page)
            }
            swipeRecyclerView.run {
                layoutManager = LinearLayoutManager(this@HomeChoiceFm.context)
                // Inflated without attaching to the list, because addHeaderView below is what adds
                // it.
                headerView = LayoutInflater.from(this@HomeChoiceFm.context).inflate(R.layout.header_home_choice, this, false)
                headerView.run {
                    bannerView = findViewById(R.id.banner)
                    bannerView.run {
                        setOnPageChangeListener(changeListener)
                        defaultInit()
                    }
                    // In the banner, Ele.me clicks open through cpsPresenter, and invite-friend
                    // clicks do nothing.
                    bannerCallback = object : BannerCallback {
                        override fun elemeClick() {
                            cpsPresenter.openELeMe(this@HomeChoiceFm.context!!)
                        }

                        override fun inviteFriendClick() {
                        }

                    }
                    bannerAdapter = YouMiBannerAdapter(bannerCallback)
                    rvMenu.run {
                        // Five menu entries per row, with 10dp of vertical spacing from the
                        // decoration.
                        layoutManager = GridLayoutManager(context, 5)
                        isNestedScrollingEnabled = false
                        addItemDecoration(GridDecoration().setSizeDp(0f, 10f))
                        menuAdapter = MenuAdapter()
                        adapter = menuAdapter
                    }
                }
                // 15dp converted to pixels, used as the left and right inset of the horizontal
                // sale strip.
                val spaceBorder = DisplayUtil.dp2px(15f)
                headerView.rvSelling.run {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    addItemDecoration(LinearDecoration().setSizeDp(3f).setBorder(spaceBorder, 0, spaceBorder, 0))
                    isNestedScrollingEnabled = false
                    sellingAdapter = SellingAdapter()
                    adapter = sellingAdapter
                    // A tap on the strip forwards to blockSelling's click, whose action bindData
                    // installs.
                    setMultipleClick {
                        headerView.blockSelling.callOnClick()
                    }
                }
                addHeaderView(headerView)
                recommendAdapter = RecommendAdapter()
                (pullView.setAdapter(recommendAdapter, headerView.emptyView))
            }
        }
        // shift the header background up behind the app bar
        headerView.ivHeaderBg.run {
            // Pulls the background up by the app bar height so that it sits behind the bar.
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = -appbarHeight }
        }
        onSelect(0, null)
        isInit = true
        // Binds data that setData stored before the views existed.
        homeData?.apply { bindData(this) }
    }

    override fun bindTopics(isRefresh: Boolean, data: List<TopicData>?) {
        // A refresh replaces the items. A later page appends to them.
        if (isRefresh) recommendAdapter.resetNotify(data) else recommendAdapter.addNotify(data)
    }

    // Fills the banner, the menu and the sale strip. If timeRushBuy is null, it returns after the
    // menu and leaves the earlier sale content and click in place.
    override fun bindData(homeData: HomeData) {
        bannerView.run {
            // Turning is enabled only for more than one banner. One banner gives false, and a null
            // list counts as 0, which also gives false.
            resetNotify(bannerAdapter, homeData.topBanners, (homeData.topBanners?.size ?: 0) > 1)
        }
        menuAdapter.resetNotify(homeData.funNavs)
        val selling = homeData.timeRushBuy ?: return
        headerView.tvSellingTime.text = selling.scene
        // The countdown seconds and the text view go to the timekeeper presenter, which drives the
        // display.
        timekeeperPresenter.timekeeper(headerView.tvTimekeeper, selling.countdownSecond)
        sellingAdapter.resetNotify(selling.goods)
        // The click casts the context to HomeUI and opens its selling page with this sale's code.
        headerView.blockSelling.setMultipleClick {
            (context as HomeUI).toSellingFm(selling.code)
        }
    }

    // Banner auto-turning runs only while the fragment is started.
    override fun onStart() {
        bannerView.startTurning()
        super.onStart()
    }

    override fun onStop() {
        bannerView.stopTurning()
        super.onStop()
    }

    // Shows the advert at position in the given image view. A null or empty list returns without
    // touching the view. A position past the end hides the view with INVISIBLE, which keeps its
    // space, and its click then does nothing.
    private fun bindAdvert(adverts: List<Banner>?, position: Int, adverView: ImageView) {
        if (adverts.isNullOrEmpty()) return
        val ad = if (position < adverts.size) adverts[position] else null
        adverView.run {
            visibility = if (ad == null) View.INVISIBLE else View.VISIBLE
            // The 10f argument is passed to loadRound for the corner rounding.
            GlideApp.with(this).loadRound(ad?.photo, this, 10f)
            setMultipleClick {
                ad ?: return@setMultipleClick
                it.context.bannerClick(ad, bannerCallback)
            }
        }
    }

    // Reloads the first page as a refresh, so bindTopics replaces the list.
    fun refresh() {
        topicPresenter.loadTopics(true, 1)
    }

    override fun getPullView(): PullRecyclerView? = pullView

    // Returns this for chaining. Before initialisation, only the value is stored, and initViews
    // applies it.
    fun initConfig(appbarHeight: Int): HomeChoiceFm {
        this.appbarHeight = appbarHeight
        if (isInit) {
            headerView.ivHeaderBg.run {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = -appbarHeight }
            }
        }
        return this
    }

    // Stores the data and the listener, and binds at once only if the views are ready. Returns
    // this for chaining.
    fun setData(homeData: HomeData, onPageChangeListener: OnPageChangeListener): HomeChoiceFm {
        this.homeData = homeData
        this.onPageChangeListener = onPageChangeListener
        if (isInit) {
            bindData(homeData)
        }
        return this
    }

    // The view type comes from each item's type field, so topics and commodities can share one
    // list.
    inner class RecommendAdapter : BaseRecyclerAdapter<TopicData>() {

        override fun getItemViewType(position: Int): Int {
            return getItem(position)!!.type
        }

        // view type 1 is a topic, every other type a commodity
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return when {
                // Commodity rows get a wrapping flexbox label list with its own LabelAdapter,
                // created once per holder and refilled on each bind.
                viewType != 1 -> RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_fm, parent, false).apply {
                    findViewById<RecyclerView>(R.id.rvLabel).run {
                        layoutManager = FlexboxLayoutManager(context)
                        addItemDecoration(GridDecoration().setSizeDp(5f, 0f))
                        isNestedScrollingEnabled = false
                        adapter = LabelAdapter()
                    }
                })
                else -> RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_topic, parent, false).apply {
                    rvTopicLabel.run {
                        layoutManager = FlexboxLayoutManager(context)
                        addItemDecoration(GridDecoration().setSizeDp(5f, 0f))
                        isNestedScrollingEnabled = false
                        adapter = LabelAdapter()
                    }
                })
            }
        }

        /**
         * Picks the binder with the same type test that chose the layout in onCreateViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            if (getItemViewType(position) == 1) {
                onBindTopic(holder, getItem(position)!!)
            } else {
                onBindCommodity(holder, getItem(position)!!)
            }
        }

        private fun onBindCommodity(holder: RecyclerHolder, bean: TopicData) {
            holder.itemView.run {
                GlideApp.with(holder.itemView).loadRound(bean.photo, ivIcon)
                (findViewById<RecyclerView>(R.id.rvLabel).adapter as LabelAdapter).resetNotify(bean.labels)
                // Cleared first because views are recycled. The coloured platform prefix, if there
                // is one, is set before the title is appended.
                tvName.text = ""
                val platform = bean.source.formatPlatform()
                tvPlatform.setPlatformStyle(platform)
                // A null or empty platform hides the badge, and the title is then shown without a
                // prefix.
                if (platform.isNullOrEmpty()) {
                    tvPlatform.visibility = View.GONE
                } else {
                    tvPlatform.run {
                        visibility = View.VISIBLE
                        text = " $platform "
                    }
                    tvName.setColorText(" $platform ", platform, 0)
                }
                tvName.append(bean.title.orEmpty())
                val couponMoney = bean.couponMoney
                // An empty coupon amount is hidden, and so is one that parses to zero, such as "0"
                // or "0.00". "5" shows "5元优惠券".
                if (couponMoney.isNullOrEmpty() || couponMoney.toDouble() == 0.00) {
                    tvCoupon.visibility = View.GONE
                } else {
                    tvCoupon.run {
                        visibility = View.VISIBLE
                        text = "${bean.couponMoney}元优惠券"
                    }
                }

                // Shown for any non-empty value, including "0". Only a null or empty value hides
                // it.
                if (bean.gainMoney.isNullOrEmpty()) {
                    tvSubsidy.visibility = View.GONE
                } else {
                    tvSubsidy.run {
                        visibility = View.VISIBLE
                        text = "专属补贴¥${bean.gainMoney}"
                    }
                }
                tvPrice.text = bean.describes
                tvSaleNum.text = "已售${bean.saleNum}"
                // The whole row opens the commodity detail screen with the item's id.
                setMultipleClick {
                    TopicCommodityDetailsUI.startUI(context, bean.id)
                }
            }
        }

        private fun onBindTopic(holder: RecyclerHolder, bean: TopicData) {
            holder.itemView.run {
                GlideApp.with(holder.itemView).loadRound(bean.photo, ivTopic)
                tvTopicTitle.text = bean.title
                (rvTopicLabel.adapter as LabelAdapter).resetNotify(bean.labels)
                // The whole row opens the topic detail screen with the item's id.
                setMultipleClick {
                    TopicDetailsUI.startUI(context, bean.id)
                }
            }
        }
    }

    // Each menu code maps to a target. The five platform codes open the commodity list for that
    // platform, the YouMi code opens ChoiceHomeUI and "ele" opens Ele.me through cpsPresenter. Any
    // other code does nothing on click.
    inner class MenuAdapter : BaseRecyclerAdapter<HomeData.Menus>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HomeData.Menus) {
            holder.itemView.run {
                tvMenu.text = bean.name
                GlideApp.with(holder.itemView).loadCircle(bean.icon, ivMenu)
                setMultipleClick {
                    when (bean.code) {
                        PlatformEnum.TaoBao.code -> CpsCommodityListUI.startUI(this@HomeChoiceFm.context!!, PlatformEnum.TaoBao)
                        PlatformEnum.JingDong.code -> CpsCommodityListUI.startUI(this@HomeChoiceFm.context!!, PlatformEnum.JingDong)
                        PlatformEnum.PinDuoDuo.code -> CpsCommodityListUI.startUI(this@HomeChoiceFm.context!!, PlatformEnum.PinDuoDuo)
                        PlatformEnum.SuNing.code -> CpsCommodityListUI.startUI(this@HomeChoiceFm.context!!, PlatformEnum.SuNing)
                        PlatformEnum.WeiPinHui.code -> CpsCommodityListUI.startUI(this@HomeChoiceFm.context!!, PlatformEnum.WeiPinHui)
                        PlatformEnum.YouMi.code -> this@HomeChoiceFm.context?.openUI(ChoiceHomeUI::class.java)
                        "ele" -> {
                            cpsPresenter.openELeMe(this@HomeChoiceFm.context!!)
                        }
                    }
                }
            }
        }
    }

    // Binds the horizontal flash-sale items. Every item click goes to the same blockSelling action
    // rather than to a per-item page.
    inner class SellingAdapter : BaseRecyclerAdapter<Commodity>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_selling, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            holder.itemView.run {
                GlideApp.with(holder.itemView).loadDefault(bean.photo, ivSellingIcon)
                tvSellingName.text = ""
                // The platform text is computed once and used for the badge, the coloured name
                // prefix and the reference-price label.
                val platformStr = bean.source.formatPlatform()
                if (platformStr.isNullOrEmpty()) {
                    tvSellingPlatform.visibility = View.GONE
                } else {
                    tvSellingPlatform.run {
                        visibility = View.VISIBLE
                        text = " $platformStr "
                    }
                    tvSellingName.setColorText(" $platformStr ", platformStr, 0)
                }
                tvSellingName.append(bean.name.orEmpty())
                tvOriginalPrice.run {
                    val drawableStart = bean.source.run {
                        platformIcon()
                    }
                    setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, 0, 0)
                    // The label names the platform, except when it is "精选", where "市场" takes its
                    // place. Example: priceMarket 99 gives "¥99市场参考价" in that case.
                    text = "¥${bean.priceMarket}${if (platformStr == "精选") "市场" else platformStr}参考价"
                }
                tvSellingPrice.setMoneyStr("¥${bean.price}", R.dimen.sp8, true)
                // Plain setOnClickListener, so this bind replaces any earlier listener on the
                // recycled view.
                setOnClickListener { headerView.blockSelling.callOnClick() }
            }
        }
    }
}
