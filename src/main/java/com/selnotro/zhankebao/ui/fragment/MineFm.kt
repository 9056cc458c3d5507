/*
 * Shows the signed-in user's account page: nickname, membership label, balance and coupon counts,
 * a banner carousel, a four-entry menu grid and shortcut buttons. Most shortcuts open the login
 * screen when no user is signed in. initViews attaches five presenters, wires every click and
 * registers with EventBus. The presenters answer through the View callbacks: bindUserInfo,
 * bindNum, bindBanner, both bindData overloads, showShareDialog and pullResult. bindUserInfo
 * chains into a banner load for signed-in users. Login, withdrawal, coin and payment events
 * trigger another user-info load. isSuccess is shared with onSelect, and tokenMenuName is shared
 * between menu clicks and bindData.
 */
package com.selnotro.zhankebao.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.copyText
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.ui.WebUI
import com.base.library.utils.FileUtils
import com.base.library.view.TabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadDefault
import com.google.android.material.card.MaterialCardView
import com.talsanor.zhankebao.bean.MineGrid
import com.talsanor.zhankebao.bean.UserNumInfo
import com.talsanor.zhankebao.bean.WxKeFuBean
import com.talsanor.zhankebao.contract.DaoShiContract
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.talsanor.zhankebao.contract.MineContract
import com.talsanor.zhankebao.contract.WebTokenContract
import com.talsanor.zhankebao.dialog.AppletPosterDialog
import com.talsanor.zhankebao.dialog.KeFuDialog
import com.talsanor.zhankebao.event.CoinsEvent
import com.talsanor.zhankebao.event.TiXianEvent
import com.talsanor.zhankebao.presenter.DaoShiPresenter
import com.talsanor.zhankebao.presenter.InviteShareLinkShareInfoPresenter
import com.talsanor.zhankebao.presenter.MinePresenter
import com.talsanor.zhankebao.presenter.WebTokenPresenter
import com.talsanor.zhankebao.ui.CouponUi
import com.talsanor.zhankebao.ui.KeFukUi
import com.talsanor.zhankebao.ui.MaterialsUI
import com.talsanor.zhankebao.ui.MoneyPackUi
import com.talsanor.zhankebao.ui.MyReleaseUi
import com.talsanor.zhankebao.ui.MySellOrderUi
import com.talsanor.zhankebao.ui.OrderManagerUi
import com.talsanor.zhankebao.ui.PersonalUi
import com.talsanor.zhankebao.ui.SettingUi
import com.talsanor.zhankebao.ui.SubordinateUi
import com.talsanor.zhankebao.ui.WeiXinPublicNumberUI
import com.pay.PayEvent
import com.refresh.header.YouMiClassicsHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.callback.BannerCallback
import com.selnotro.zhankebao.config.bannerClick
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.config.defaultInit
import com.selnotro.zhankebao.config.shareImage
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.http.download.DownloadListener
import com.selnotro.zhankebao.http.download.DownloadManager
import com.selnotro.zhankebao.mvp.contract.UserInfoContract
import com.selnotro.zhankebao.mvp.presenter.UserInfoPresenter
import com.selnotro.zhankebao.ui.activity.ConversationListUI
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.ui.activity.ShopCartUI

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import q.rorbin.badgeview.QBadgeView

/**
 * Implements five presenter View contracts, so each attached presenter delivers its results
 * straight into this fragment's callbacks.
 */
class MineFm : BaseFm(), MineContract.View, UserInfoContract.View,WebTokenContract.View,
    InviteShareLinkShareInfoContract.View, DaoShiContract.View {
    /**
     * initViews and every callback look up views from this layout with requireView().
     */
    override val layout = R.layout.fm_mine
    /**
     * These three lateinit fields are assigned only in initViews; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerAdapter: YouMiBannerAdapter
    private lateinit var meunAdapter: MenuAdapter
    private lateinit var banner: ConvenientBanner<Banner>

    /**
     * bindNum sets this to true, and no shown code resets it, so after the first successful count
     * load onSelect stops reloading user info.
     */
    private var isSuccess = false
    /**
     * Runs when this tab is selected. setDayStatus runs every time. User info is then loaded only
     * while isSuccess is false and a user is logged in.
     */
    override fun onSelect(index: Int, button: TabButton?) {
        setDayStatus()
        if (isSuccess) {
            return
        }
        if (YouMiApplication.isLogin()) {
            userInfoPresenter.loadUserInfo()
        }
    }

    /**
     * Each presenter is built lazily on first access, which is the attachView call in initViews.
     */
    private val mPresenter by lazy { MinePresenter() }
    private val userInfoPresenter by lazy { UserInfoPresenter() }
    internal val webTokenPresenter by lazy { WebTokenPresenter() }
    private val sharePresenter by lazy { InviteShareLinkShareInfoPresenter() }
    internal val daoShiPresenter by lazy { DaoShiPresenter() }

    private var badge: QBadgeView? = null
    /**
     * Views are looked up through requireView(), so this must run after the fragment's view
     * exists.
     */
    override fun initViews() {
        // All presenters are attached before any click or refresh listener below can call them.
        mPresenter.attachView(this)
        userInfoPresenter.attachView(this)
        webTokenPresenter.attachView(this)
        sharePresenter.attachView(this)
        daoShiPresenter.attachView(this)

        val avatarTitle = requireView().findViewById<ConstraintLayout>(R.id.avatarTitle)
        // Shifts the title bar down by the status bar height, and pads the refresh header the same
        // way.
        initMarginStatusBarHeight(avatarTitle)

        val header = requireView().findViewById<YouMiClassicsHeader>(R.id.refreshHeader)
        initStatusBarHeight(header)

        val cardView2 = requireView().findViewById<MaterialCardView>(R.id.cardView2)
        cardView2.visibility = View.GONE

        // With no login data the nickname shows "未登陆" and stays enabled, so its click handler
        // opens login. When logged in, the view is disabled, so Android does not deliver taps to
        // it.
        if (YouMiApplication.loginData == null) {
            requireView().findViewById<ConstraintLayout>(R.id.authLayout).visibility= View.GONE
            requireView().findViewById<TextView>(R.id.tvNickName).run {
                text = "未登陆"
                isEnabled = true
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.authLayout).visibility= View.VISIBLE
            val identity = YouMiApplication.loginData!!.identity
            requireView().findViewById<TextView>(R.id.tvIdentity).run {
                // Maps identity to a label: "1" gives "vip会员", "0" gives "普通会员", and any other
                // value, null included, gives "金牌vip".
                when(identity){
                    "1"->{
                        text="vip会员"
                    }
                    "0"->{
                        text="普通会员"
                    }
                    else ->text="金牌vip"

                }
            }
            requireView().findViewById<TextView>(R.id.tvNickName).run {
                text = YouMiApplication.loginData!!.nickname
                isEnabled = false
            }

        }




        // The banner id comes from the base library's resources, and the cast to
        // ConvenientBanner<Banner> is unchecked.
        banner = getView(com.base.library.R.id.banner) as ConvenientBanner<Banner>
        //初始化banner属性
        banner.defaultInit()
        // The adapter is created here but attached only when bindBanner supplies pages.
        bannerAdapter = YouMiBannerAdapter()

        // For a logged-in user a refresh reloads user info, and bindUserInfo then loads the
        // banner. Otherwise only the banner loads. pullResult ends the refresh animation.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run{
            setOnRefreshListener {
                if(YouMiApplication.isLogin()) {
                    userInfoPresenter.loadUserInfo()
                }else{
                    mPresenter.loadBanner()
                }
            }
        }

        //初始化菜单
        val meunList = ArrayList<MineGrid>()

        // MenuAdapter dispatches clicks by comparing these label strings, so a renamed label must
        // also be renamed in its when branch.
        meunList.add(MineGrid(R.mipmap.mine_meun_6, "关注公众号"))
        meunList.add(MineGrid(R.mipmap.mine_meun_7, "关注小程序"))
        meunList.add(MineGrid(R.mipmap.mine_meun_3, "新手上路"))
        meunList.add(MineGrid(R.mipmap.mine_meun_4, "帮助与客服"))
         meunAdapter = MenuAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_menu).run {
            // Four columns, so the four entries fill exactly one row.
            layoutManager = GridLayoutManager(this@MineFm.context, 4)
            adapter = meunAdapter
            // Nested scrolling is off so the grid scrolls with the enclosing page instead of on
            // its own.
            isNestedScrollingEnabled = false
        }
        meunAdapter.resetNotify(meunList)

        // Each shortcut from here on checks loginData and opens LoginUI when it is null; otherwise
        // it opens its own screen.
        requireView().findViewById<LinearLayout>(R.id.meun_1).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                MoneyPackUi.start(context)
            }
        }

        requireView().findViewById<ImageView>(R.id.ivAvatar).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                PersonalUi.start(context)
            }
        }

        requireView().findViewById<TextView>(R.id.tvPerInfo).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                PersonalUi.start(context)
            }
        }

        requireView().findViewById<TextView>(R.id.tvCouponNum).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                CouponUi.start(context)
            }
        }

        requireView().findViewById<TextView>(R.id.tvBalance).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                MoneyPackUi.start(context)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.meun_2).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                OrderManagerUi.start(context!!,"我的订单")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.meun_3).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                SubordinateUi.start(context,0)
            }
        }

        // This entry gates on isLogin() rather than loginData. It requests share info with empty
        // strings and "0", and sharePresenter answers through showShareDialog. Banner invite
        // clicks also reach this handler through callOnClick.
        requireView().findViewById<ConstraintLayout>(R.id.meun_4).setMultipleClick {
            if(!YouMiApplication.isLogin()){
                LoginUI.startUI(context!!)
            }else {
                sharePresenter.getCommodityShareInfo(
                    context!! as Activity,
                    "", "", "0"
                )
            }
        }

        // Settings opens with no login check.
        requireView().findViewById<ImageView>(R.id.btn_setting).setMultipleClick {

            SettingUi.start(context)
        }

        requireView().findViewById<ImageView>(R.id.mall_release).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
               MyReleaseUi.start(context)
            }
        }
        requireView().findViewById<ImageView>(R.id.mall_sell).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                MySellOrderUi.start(context)
            }
        }
        // checkLoginClick performs the login gate itself before opening the conversation list.
        requireView().findViewById<ImageView>(R.id.ivShopCart).checkLoginClick {
            context?.openUI(ConversationListUI::class.java)
        }
        requireView().findViewById<ImageView>(R.id.mall_buy).setMultipleClick {
            if (YouMiApplication.loginData == null) {
                LoginUI.startUI(context!!)
            } else {
                OrderManagerUi.start(context,"柚社订单")
            }
        }
        requireView().findViewById<ImageView>(R.id.btnShopCart).checkLoginClick {
            context!!.openUI(ShopCartUI::class.java)
        }
        // Opens login unconditionally; it can only fire while the nickname view is enabled, which
        // is the logged-out state.
        requireView().findViewById<TextView>(R.id.tvNickName).setMultipleClick {
            LoginUI.startUI(context!!)
        }
        // Paired with unregister in onDestroy; the @Subscribe methods below receive events only
        // between the two calls.
        EventBus.getDefault().register(this)

        // After the first layout pass, the host's carView is placed over cardView1. Its top margin
        // is set to the card's on-screen y and its height to the card's height. For example, a
        // card at y=420 px that is 300 px tall gives topMargin 420 and height 300. The listener
        // removes itself, so this runs once, and the cast fails unless the host activity is
        // HomeUI.
        requireView().findViewById<MaterialCardView>(R.id.cardView1).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                requireView().findViewById<MaterialCardView>(R.id.cardView1)
                    .getLocationOnScreen(location)
                val y = location[1]
                (context as HomeUI).carView.run {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = y
                    layoutParams = params
                    layoutParams.height = requireView().findViewById<MaterialCardView>(R.id.cardView1).height
                }
                requireView().findViewById<MaterialCardView>(R.id.cardView1).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
            }
        });

        // Asks the application to refresh the unread count.
        YouMiApplication.instance.refreshUnRead()
    }

    /**
     * The carousel auto-turns only between onStart and onStop, so it is idle while the fragment is
     * not started.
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
     * Gives the carousel the holder creator together with the pages; each page is drawn by
     * BannerHolder.updateUI.
     */
    override fun bindBanner(bean: List<Banner>) {
        banner.setPages(bannerAdapter, bean)
    }

    /**
     * Updates only the nickname here. For a logged-in user it then requests banners, so every
     * user-info load also refreshes the carousel.
     */
    override fun bindUserInfo(info: UserInfo) {
        requireView().findViewById<TextView>(R.id.tvNickName).run {
            text = info.nickname
        }
        if(YouMiApplication.isLogin()) {
            mPresenter.loadBanner()
        }
    }

    /**
     * The token arrives from webTokenPresenter. tokenMenuName records which menu entry asked for
     * it, so the matching page opens. If tokenMenuName matches neither label, nothing opens.
     */
    override fun bindData(token: String) {
        // The label is not cleared after use, so it keeps the last menu entry chosen. If loginData
        // is null at this point, the userId parameter interpolates as the text "null".
        tokenMenuName?.let {
            when(it){
                "订单找回"->{
                    WebUI.start(
                        context!!,
                        "订单找回",
                        "https://client.example/order_retrieve.html?userId=${YouMiApplication.loginData?.id}&token=$token"
                    )
                }
                "我要合作"->{
                    WebUI.start(
                    context!!,
                    "我要合作",
                    "https://client.example/cooperation.html?userId=${YouMiApplication.loginData?.id}&token=$token"
                )
                }
            }
        }

    }





    /**
     * Holder creator for ConvenientBanner: each page inflates item_banner_image and is bound by
     * BannerHolder.
     */
    inner class YouMiBannerAdapter : CBViewHolderCreator {
        override fun getLayoutId(): Int {
            return R.layout.item_banner_image
        }

        override fun createHolder(itemView: View): Holder<Banner>? {
            return BannerHolder(itemView)
        }

        /**
         * Declared inner so its click callbacks can reach the fragment's requireView().
         */
        inner class BannerHolder(itemView: View) : Holder<Banner>(itemView) {
            private val holder = RecyclerHolder(itemView)
            override fun initView(itemView: View) {

            }

            /**
             * Loads the banner photo and routes taps through bannerClick. An invite-friend banner
             * replays meun_4's click, which reuses its login check and share flow. The other
             * callback does nothing.
             */
            override fun updateUI(bean: Banner) {
                holder.getView<ImageView>(R.id.ivBanner).run {
                    GlideApp.with(itemView).loadDefault(bean.photo, this)
                    setMultipleClick {
                        it.context.bannerClick(bean, object : BannerCallback {
                            override fun inviteFriendClick() {
                                requireView().findViewById<ConstraintLayout>(R.id.meun_4)
                                    .callOnClick()
                            }

                            override fun elemeClick() {

                            }
                        })
                    }
                }

            }

        }

    }
    /**
     * Fills balance and coupon text and keeps the mini program image address for the "关注小程序"
     * poster. Setting isSuccess here is what stops onSelect from reloading.
     */
    override fun bindNum(userNumInfo: UserNumInfo) {
        requireView().findViewById<TextView>(R.id.tvBalance).run{
            text = userNumInfo.balance
        }
        requireView().findViewById<TextView>(R.id.tvCouponNum).run{
            text = userNumInfo.coupons
        }
        myXcxImg= userNumInfo.xcxImg
        isSuccess = true
    }

    /**
     * Only the success flag is used; it tells the refresh layout whether the refresh succeeded.
     */
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(success)
    }


    /**
     * Re-applies the same login-dependent header state as initViews whenever user info changes,
     * and also reloads the avatar from event.info in both branches.
     */
    @Subscribe
    fun loginEvent(event: UserInfoEvent) {
        if (YouMiApplication.loginData == null) {
            requireView().findViewById<ConstraintLayout>(R.id.authLayout).visibility= View.GONE
            requireView().findViewById<TextView>(R.id.tvNickName).run {
                text = "未登陆"
                isEnabled = true
            }
            GlideApp.with(context!!).loadAvatar(
                event.info?.headimgUrl,
                requireView().findViewById<ImageView>(R.id.ivAvatar)
            )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.authLayout).visibility= View.VISIBLE
            val identity = YouMiApplication.loginData!!.identity
            requireView().findViewById<TextView>(R.id.tvIdentity).run {
                when(identity){
                    "1"->{
                        text="vip会员"
                    }
                    "0"->{
                        text="普通会员"
                    }
                    else ->text="金牌vip"

                }
            }
            requireView().findViewById<TextView>(R.id.tvNickName).run {
                text = YouMiApplication.loginData!!.nickname
                isEnabled = false
            }
            GlideApp.with(context!!).loadAvatar(
                event.info?.headimgUrl,
                requireView().findViewById<ImageView>(R.id.ivAvatar)
            )

            // Re-measures cardView1 after login changes the header. Unlike the listener in
            // initViews, this one updates only carView's top margin, not its height.
            requireView().findViewById<MaterialCardView>(R.id.cardView1).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    requireView().findViewById<MaterialCardView>(R.id.cardView1)
                        .getLocationOnScreen(location)
                    val y = location[1]
                    (context as HomeUI).carView.run {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = y
                        layoutParams = params
                    }
                    requireView().findViewById<MaterialCardView>(R.id.cardView1).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            });
        }
        // An update event reloads user info, and the banner follows through bindUserInfo.
        // Otherwise the banner alone is reloaded, and only for a logged-in user.
        if(event.isUpdate) {
            userInfoPresenter.loadUserInfo()
        }else{
            if(YouMiApplication.isLogin()) {
                mPresenter.loadBanner()
            }
        }
    }
    /**
     * A withdrawal event triggers a fresh user-info load.
     */
    @Subscribe
    fun tiXianEvent(event: TiXianEvent) {
        userInfoPresenter.loadUserInfo()
    }

    /**
     * A coin event triggers a fresh user-info load.
     */
    @Subscribe
    fun coinsEvent(event: CoinsEvent) {
        userInfoPresenter.loadUserInfo()
    }



    /**
     * A payment result triggers a fresh user-info load.
     */
    @Subscribe
    fun minePayResult(event: PayEvent) {
        userInfoPresenter.loadUserInfo()
    }

    /**
     * Unregisters so EventBus stops delivering events to a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Called by sharePresenter after getCommodityShareInfo. It shows the poster dialog for the
     * returned ShareInfo and returns true.
     */
    override fun showShareDialog(
        info: ShareInfo,
        icon: String?,
        content: String?,
    ): Boolean {
        sharePresenter.showPosterDialog(context!! as Activity,info)
        return true
    }
    /**
     * Written by a menu click just before webTokenPresenter.loadData, and read by bindData(token)
     * to choose which page to open.
     */
    var tokenMenuName:String? =null
    /**
     * Filled by bindNum. Until then it is null, and the poster dialog receives an empty string in
     * its place.
     */
    var myXcxImg: String? = null
    /**
     * Builds the four-item menu grid. Every cell's tap is routed by its label text.
     */
    inner class MenuAdapter : BaseRecyclerAdapter<MineGrid>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mine_menus, parent, false)
            return RecyclerHolder(itemView)
        }

        /**
         * Binds icon and label; the click handler captures this cell's bean, so the branch depends
         * only on bean.name.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MineGrid) {
            holder.setImageRes(R.id.ivIcon, bean.icon)
            holder.setText(R.id.tvName, bean.name)

            holder.itemView.setMultipleClick {
                when(bean.name){
                    "运营管理"->{
                    }
                  "关注公众号"->{
                      WeiXinPublicNumberUI.start(context)
                  }
                    "关注小程序"->{
                        // The poster dialog gets a one-item list holding the mini program image.
                        // Its callback reports the file path, the share target and a type string.
                        val mData = arrayListOf<String>()
                        mData.add(myXcxImg?:"")
                        AppletPosterDialog(context as BaseUI, mData){ filePath, shareMedia, type ->
                            when(shareMedia){
                                // For SHARE_MEDIA.MORE, type "APPLET" opens the mini program
                                // through the WeChat SDK, and any other type saves the poster to
                                // disk. Every other target shares the image file directly.
                                SHARE_MEDIA.MORE-> {
                                    when (type) {
                                        "APPLET" -> {

                                            // 先通过AppID创建一个IWXAPI的对象
                                            val iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
                                            //下面描述启动小程序的过程
                                            val req = WXLaunchMiniProgram.Req()
                                            req.userName = "YOUR_MINI_PROGRAM_ID"  // 填小程序原始id

                                            // Requests the release build of the mini program.
                                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
                                            iwxapi.sendReq(req)
                                        }
                                        else -> {
                                            // The poster is downloaded into the download folder of
                                            // the app's SD cache.
                                            val downloadDir = FileUtils.getSdCache(FileUtils.downLoads).path
                                            // A loading indicator shows during the download; both
                                            // onSuccess and onFail dismiss it.
                                            showLoading(DownloadManager.instance.download(
                                                filePath,
                                                downloadDir,
                                                object : DownloadListener {
                                                    override fun onSuccess(localPath: String) {
                                                        val file = File(localPath)
                                                        val uri = Uri.fromFile(file)
                                                        // The media scanner broadcast makes the saved poster
                                                        // visible to gallery apps.
                                                        val intent = Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                            uri
                                                        )
                                                        (context as BaseUI).sendBroadcast(intent)
                                                        context?.showToast("保存成功")
                                                        dismissLoading()
                                                    }

                                                    // The failure text is shown to the user before the
                                                    // loader closes.
                                                    override fun onFail(errorInfo: String) {
                                                        showError(errorInfo)
                                                        dismissLoading()
                                                    }

                                                    override fun onProgress(progress: Long, max: Long) {
                                                    }
                                                }))
                                        }
                                    }
                                }
                                else->{
                                    (context as BaseUI).shareImage(filePath, shareMedia)
                                }
                            }
                        }.show()
                    }
                    "地推物料"->{
                        MaterialsUI.start(context)
                    }
                    "我要合作"->{
                        // The label is stored before the token request so bindData knows which
                        // page to open. When the user is logged out it stays set while login
                        // opens.
                        tokenMenuName = "我要合作"
                        if(YouMiApplication.isLogin()) {
                            webTokenPresenter.loadData()
                        }else{
                            LoginUI.startUI(context as BaseUI)
                        }
                    }
                    "订单找回"->{
                        // Same flow as "我要合作": the label is stored first, then the token is
                        // requested or login opens.
                        tokenMenuName = "订单找回"
                        if(YouMiApplication.isLogin()) {
                            webTokenPresenter.loadData()
                        }else{
                            LoginUI.startUI(context as BaseUI)
                        }
                    }
                    "新手上路"->{
                        // Opens the help page in WebUI, titled with the entry's label.
                        WebUI.start(
                            context!!,
                           bean.name
                           ,"https://h5.example/share/problem.html")
                    }
                    "专属导师"->{
                        // The result arrives in bindData(WxKeFuBean).
                        daoShiPresenter.loadData()
                    }
                    "帮助与客服"->{
                        // Opens the customer service screen directly, with no login check.
                        KeFukUi.start(context)

                    }
                }
            }

        }

    }

    /**
     * Shows the service WeChat number in KeFuDialog, or an empty string when it is null. The
     * dialog's action copies the number to the clipboard.
     */
    override fun bindData(bean: WxKeFuBean) {
        KeFuDialog(context!!){
            context?.copyText(bean.weixinNum)
        }.run {
            show(bean.weixinNum?:"")
        }
    }

}
