/*
 * Runs a member home screen: a two-column pull-to-refresh list of articles under a header view
 * that holds a banner, the user's avatar and name, progress figures and menu buttons. initViews
 * attaches four presenters to this fragment, builds the header and wires all listeners, then
 * requests the first page. The presenters answer through the View callbacks: article pages go to
 * the grid adapter, pull results go to the pull view, community figures and banner pages fill the
 * header, and a tutor's WeChat number opens a dialog. A UserInfoEvent on the EventBus repeats the
 * header's login-dependent setup, and onStart/onStop drive the banner that initViews created.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.ui.BaseUI
import com.base.library.ui.FullUI
import com.base.library.ui.WebUI
import com.base.library.utils.DisplayUtil
import com.base.library.copyText
import com.base.library.setMultipleClick
import com.bigkoo.convenientbanner.ConvenientBanner
import com.glide.GlideApp
import com.glide.loadAvatar
import com.talsanor.zhankebao.bean.CmtyInfoBean
import com.talsanor.zhankebao.bean.SchoolArticle
import com.talsanor.zhankebao.bean.WxKeFuBean
import com.talsanor.zhankebao.contract.CmtyInfoContract
import com.talsanor.zhankebao.contract.DaoShiContract
import com.talsanor.zhankebao.contract.EndorsementVipContract
import com.talsanor.zhankebao.dialog.KeFuDialog
import com.talsanor.zhankebao.presenter.CmtyInfoPresenter
import com.talsanor.zhankebao.presenter.DaoShiPresenter
import com.talsanor.zhankebao.presenter.EndorsementVipPresenter
import com.talsanor.zhankebao.ui.CommunityManagerUI
import com.talsanor.zhankebao.ui.InviteFriendsUi
import com.talsanor.zhankebao.ui.InvitePresidentUi
import com.talsanor.zhankebao.ui.MoneyPackUi
import com.talsanor.zhankebao.ui.MySmallStoreUi
import com.talsanor.zhankebao.ui.StoreDataUi
import com.talsanor.zhankebao.ui.SubordinateUi
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.config.UrlConfig
import com.selnotro.zhankebao.config.defaultInit
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.activity.CreateCommunityUI
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.ui.adapter.YouMiBannerAdapter

import kotlinx.android.synthetic.main.endorsements_vip_head.view.*
import kotlinx.android.synthetic.main.fm_endorsement_vip.*
import kotlinx.android.synthetic.main.item_vip_college.view.*

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 正式会员首页
 */
class EndorsementVipFm : BaseFm(), EndorsementVipContract.View, CmtyInfoContract.View, ShareInfoContract.View, DaoShiContract.View {

    //首页管理
    private val mPresenter: EndorsementVipPresenter by lazy {
        // Created on first access, which is the attachView call in initViews.
        EndorsementVipPresenter()
    }
    //首页banner
    private lateinit var bannerAdapter: YouMiBannerAdapter

    //头部视图
    private lateinit var headerView: View

    //轮播
    private lateinit var banner: ConvenientBanner<Banner>

    //社区信息
    private val cmtyInfoPresenter: CmtyInfoPresenter by lazy {
        CmtyInfoPresenter()
    }

    /**
     * Assigned in initViews; pullSuccess reads it, so a pull callback arriving before initViews
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var loadingHelper: LoadingHelper

    private val sharePresenter: ShareInfoPresenter by lazy {
        ShareInfoPresenter()
    }

    override val layout: Int
        get() = R.layout.fm_endorsement_vip

    /**
     * Setup order matters: presenters are attached before any load call, and vipGoodsAdapter is
     * assigned before it is set on the list. Registering with EventBus here is what lets
     * userInfoEvent receive events.
     */
    override fun initViews() {
        EventBus.getDefault().register(this)
        initStatusBarHeight(titleLayout)

        mPresenter.attachView(this)
        // daoShiPresenter is declared near the end of the class, but being lazy it is created here
        // on first use.
        daoShiPresenter.attachView(this)
        cmtyInfoPresenter.attachView(this)
        sharePresenter.attachView(this)
        //创建加载帮助类
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), pullView)

        // Span count 2, so article items sit two per row below the header.
        val layoutManager = GridLayoutManager(context, 2)
        pullView.swipeRecyclerView.layoutManager = layoutManager

        //creates a header view
        headerView = LayoutInflater.from(context).inflate(R.layout.endorsements_vip_head, pullView.swipeRecyclerView, false)

        //获取头部视图--->标题栏
        val titleHeaderLayout = headerView.findViewById<ViewGroup>(R.id.titleLayout)
        //初始化标题栏高度
        initStatusBarHeight(titleHeaderLayout)

        //add the header view to the recycler view
        pullView.swipeRecyclerView.addHeaderView(headerView)
        pullView.setPullEnable(true, false)
        // Pads the refresh header by the status bar height; falls back to 0 outside a FullUI.
        pullView.setRefreshHeaderTopPadding((activity as? FullUI)?.statusBarHeight() ?: 0)
        // onHeaderMoving shifts titleParent down by the refresh header's offset, so the title bar
        // moves with the pull instead of being covered by it.
        pullView.refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                titleParent.translationY = offset.toFloat()
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
            }
        })
        //下拉刷新
        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadBanner(isRefresh, page)
        }

        //标题栏背景初始不透明
        titleLayout.background.alpha = 255
        //监听滚动事件，使标题栏渐变
        pullView.swipeRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // If the title has not been laid out, its height is 0, so 0f / 0 gives NaN and toInt()
            // turns it into alpha 0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Alpha comes from the list's total scroll, capped at the title height. With a
                // 120px title scrolled by 30, alpha = 30 / 120 * 255 = 63; a scroll of 120 or
                // more gives 255.
                titleLayout.background.alpha = (min(recyclerView.computeVerticalScrollOffset(), titleLayout.height).toFloat() / titleLayout.height * 255).toInt()
            }
        })

        //初始化轮播
        banner = headerView.findViewById(R.id.banner)
        banner.defaultInit()
        bannerAdapter = YouMiBannerAdapter()
        vipGoodsAdapter = VipGoodsAdapter()
        // Spacing and border are converted from dp to pixels, so the grid gaps scale with screen
        // density.
        val dp11 = DisplayUtil.dp2px(11f)
        val dp15 = DisplayUtil.dp2px(15f)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration()
                .setSize(dp15, dp11)
                .setBorder(dp15, 0, dp15, dp15))

        pullView.swipeRecyclerView.adapter = vipGoodsAdapter

        // First load runs with isRefresh false, so bindSxyArticles appends page 1 to the
        // still-empty adapter.
        mPresenter.loadBanner(false, 1)

        //头像
        GlideApp.with(context!!).loadAvatar(YouMiApplication.loginData?.headimgUrl, headerView.iv)

        headerView.tvName.text = YouMiApplication.loginData?.nickname
        headerView.tvMenu1.setOnClickListener { MySmallStoreUi.start(context!!) }
        //我的社区
        headerView.tvMenu3.setMultipleClick {
            // A null or empty cmtyId leads to the create screen; otherwise the manager screen
            // opens, which casts the context to BaseUI and throws ClassCastException if the host
            // is another type.
            if (YouMiApplication.loginData?.cmtyId.isNullOrEmpty()) {
                context!!.openUI(CreateCommunityUI::class.java)
            } else {
                CommunityManagerUI.start(context as BaseUI)
            }
        }
        //晋升说明
        headerView.btnQuanYi.setMultipleClick {
            WebUI.start(context!!, "晋升说明", UrlConfig.VIP_UPDATE)
        }
        //绑定会员
        headerView.btnUp.setMultipleClick {
            // Logged-out users are sent to login instead of the invite screen; tvMenu4 and tvMenu5
            // below follow the same rule.
            if (YouMiApplication.isLogin()) {
                context!!.openUI(InvitePresidentUi::class.java)
            } else
                LoginUI.startUI(context!!)
        }
        //邀请会员
        headerView.tvMenu4.setMultipleClick {
            if (YouMiApplication.isLogin()) {
                context!!.openUI(InvitePresidentUi::class.java)
            } else
                LoginUI.startUI(context!!)
        }
        //邀请好友
        headerView.tvMenu5.setMultipleClick {
            if (YouMiApplication.isLogin()) {
                context!!.openUI(InviteFriendsUi::class.java)
            } else
                LoginUI.startUI(context!!)
        }
        // Community info, and with it the banner pages, is only requested for a logged-in user.
        if (YouMiApplication.isLogin())
            cmtyInfoPresenter.loadData()

        //快店管理
        headerView.tvMenu2.setMultipleClick {
            StoreDataUi.start(context)
        }

        //导师微信客服
        headerView.tvMenu6.setMultipleClick {
            // The result arrives in bindData(WxKeFuBean), which opens the customer-service dialog.
            daoShiPresenter.loadData()
        }

        headerView.tv1.setMultipleClick {
            MoneyPackUi.start(context)
        }

        headerView.tv2.setMultipleClick {
            SubordinateUi.start(context, 0)
        }
        // btnMyQuanYi comes from the fragment layout, not from headerView.
        btnMyQuanYi.setMultipleClick {
            WebUI.start(context!!, "vip特权", "https://vip.example/website/html/001002008.html")
        }
        // The label tracks the same cmtyId test as the tvMenu3 click, so the text matches the
        // screen it opens.
        if (YouMiApplication.loginData?.cmtyId.isNullOrEmpty()) {
            headerView.tvMenu3.text = "创建社区"
        } else {
            headerView.tvMenu3.text = "社区管理"
        }
    }

    /**
     * A refresh replaces the list contents; a later page is appended.
     */
    override fun bindSxyArticles(isRefresh: Boolean, goods: List<SchoolArticle>?) {
        if (isRefresh)
            vipGoodsAdapter.resetNotify(goods)
        else
            vipGoodsAdapter.addNotify(goods)
    }

    private lateinit var vipGoodsAdapter: VipGoodsAdapter

    /**
     * Intentionally empty: banner pages are set from CmtyInfoBean.topBanners in bindData.
     */
    override fun bindBanner(banners: List<Banner>?) {
    }

    /**
     * Only the first successful load swaps the loading placeholder for the content; after that,
     * each success just ends the pull, and moreEnable controls further paging.
     */
    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        if (loadingHelper.isLoading)
            loadingHelper.showContentView()
        pullView.loadFinish(isRefresh, moreEnable)
    }

    /**
     * A failure is passed only to the pull view, so a still-showing loading placeholder stays
     * visible.
     */
    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        pullView.loadError(isRefresh)
    }

    /**
     * banner is lateinit and is set in initViews, which has to run before the fragment starts.
     */
    override fun onStart() {
        banner.startTurning()
        super.onStart()
    }

    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    /**
     * Fills the header with community figures. For numerator 3 and denominator 10, the bar gets
     * max 10 and progress 3 and the label reads "金牌VIP:3/10"; a null count becomes 0 on the bar.
     */
    override fun bindData(data: CmtyInfoBean) {
        headerView.tvAccumulativeMoney.text = data.accumulativeMoney
        headerView.tvTeamNum.text = data.teamNum
        headerView.progressBar.max = data.denominator?.toInt() ?: 0
        headerView.progressBar.progress = data.numerator?.toInt() ?: 0
        headerView.tvProgressBar.text = "金牌VIP:${data.numerator}/${data.denominator}"
        //set the data to the banner
        banner.setPages(bannerAdapter, data.topBanners ?: arrayListOf())
    }

    /**
     * Runs when a UserInfoEvent is posted and repeats the header's login-dependent steps from
     * initViews: avatar, name, community reload and the tvMenu3 label.
     */
    @Subscribe
    fun userInfoEvent(event: UserInfoEvent) {
        GlideApp.with(this).loadAvatar(YouMiApplication.loginData?.headimgUrl, headerView.iv)
        headerView.tvName.text = YouMiApplication.loginData?.nickname
        if (YouMiApplication.isLogin())
            cmtyInfoPresenter.loadData()
        if (YouMiApplication.loginData?.cmtyId.isNullOrEmpty()) {
            headerView.tvMenu3.text = "创建社区"
        } else {
            headerView.tvMenu3.text = "社区管理"
        }
    }

    /**
     * Inner class, so item clicks can use the fragment's context.
     */
    inner class VipGoodsAdapter : BaseRecyclerAdapter<SchoolArticle>() {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: SchoolArticle) {
            holder.itemView.tvTitle.text = "+" + bean.title
            holder.itemView.tvMsg.text = "+" + bean.summary
            holder.itemView.setOnClickListener {
                // The title doubles as the web page's title, and the article url is loaded.
                WebUI.start(context as BaseUI, bean.title, bean.url)
            }
        }

        /**
         * The item is inflated with the parent for layout params but not attached; RecyclerView
         * adds it itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_college, parent, false)
            return RecyclerHolder(view)
        }
    }

    //导师微信客服
    private val daoShiPresenter: DaoShiPresenter by lazy {
        DaoShiPresenter()
    }

    /**
     * An overload chosen by parameter type, separate from bindData(CmtyInfoBean). The dialog shows
     * the number (empty if null), and its callback copies that number to the clipboard.
     */
    override fun bindData(bean: WxKeFuBean) {
        KeFuDialog(context!!) {
            context?.copyText(bean.weixinNum)
        }.show(bean.weixinNum ?: "")
    }
}
