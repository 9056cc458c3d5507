/*
 * Shows one product's detail page, fetched by the ID that startUI puts in the intent. onCreate
 * attaches four presenters and registers with EventBus, then hides the content and bottom bar
 * until bindDetails delivers the data. bindDetails fills the banner, prices, coupon and
 * recommendations, and wires clicks to the share, collect and CPS presenters. For the "taob"
 * source, the detail HTML comes back later through bindTaoBaoHtml. A scroll listener fades the
 * title bar in as the page scrolls, and UserInfoEvent refreshes the VIP upgrade block.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.initDefaultSetting
import com.base.library.setMultipleClick
import com.base.library.expansion.appendSizeText
import com.base.library.expansion.setColorText
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.setSizeText
import com.base.library.ui.FullUI
import com.base.library.ui.WebUI
import com.cps.mvp.CpsContract
import com.cps.mvp.CpsPresenter
import com.talsanor.zhankebao.ui.PreviewUI
import com.talsanor.zhankebao.ui.VipGoodsUi
import com.umeng.analytics.MobclickAgent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.bean.Picture
import com.selnotro.zhankebao.config.UrlConfig
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.platformIcon
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.contract.CommodityDetailsContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.mvp.presenter.CommodityDetailsPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.RecommendCommodityAdapter
import com.selnotro.zhankebao.ui.dialog.CpsOpenDialog
import com.selnotro.zhankebao.ui.dialog.DiscountDescribeDialog
import com.selnotro.zhankebao.ui.view.VideoBannerView

import kotlinx.android.synthetic.main.ui_commodity_details_cps.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**商品详情UI*/
class CommodityDetailsCpsUI : FullUI(), CommodityDetailsContract.View, CollectContract.View,
    CpsContract.View, ShareInfoContract.View {

    /**
     * Each presenter is created on first access and attached to this view in onCreate, before any
     * request is made.
     */
    private val mPresenter: CommodityDetailsPresenter by lazy { CommodityDetailsPresenter() }
    private val collectPresenter: CollectPresenter by lazy { CollectPresenter() }
    private val sharePresenter: ShareInfoPresenter by lazy { ShareInfoPresenter() }
    private val cpsPresenter: CpsPresenter by lazy { CpsPresenter() }

    /**
     * Read from the "ID" extra in onCreate and passed to loadDetails; it may be null if the caller
     * gave none.
     */
    private var id: String? = null

    companion object {
        /**
         * The "ID" extra key must match the key read in onCreate.
         */
        fun startUI(context: Context, id: String?) {
            val intent = Intent(context, CommodityDetailsCpsUI::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate before loadDetails is called, so bindDetails can always use it.
     */
    private lateinit var recommendAdapter: RecommendCommodityAdapter

    /**
     * Built once on first use and reused on later calls.
     */
    private var discountDialog: DiscountDescribeDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("ID")
        setContentView(R.layout.ui_commodity_details_cps)
        MobclickAgent.onEvent(YouMiApplication.instance, "011")
        mPresenter.attachView(this)
        collectPresenter.attachView(this)
        sharePresenter.attachView(this)
        cpsPresenter.attachView(this)
        EventBus.getDefault().register(this)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        // Content and bottom bar stay hidden until bindDetails makes them visible.
        contentView.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        // scrollListener is a property initialised at construction, so it already exists here even
        // though it is declared further down.
        contentView.setOnScrollChangeListener(scrollListener)
        // The title height is only known after layout, so the listener is run once with scrollY
        // equal to that height, then removed so it does not fire on every layout pass.
        titleLayout.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                scrollListener.onScrollChange(contentView, 0, titleLayout.height, 0, 0)
                titleLayout.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
        rvRecommend.layoutManager = GridLayoutManager(this, 3)
        // Tapping a recommended item requests share info for that item.
        recommendAdapter = RecommendCommodityAdapter {
            sharePresenter.getCommodityShareInfo(this, it.id, it.photo, it.name)
        }
        rvRecommend.adapter = recommendAdapter
        webView.initDefaultSetting()
        btnBack.setMultipleClick { onBackPressed() }
        btnHome.setMultipleClick { HomeUI.startUI(this, 0) }
        tvProfitExplain.setMultipleClick {
            WebUI.start(this, "返利说明", UrlConfig.RETURN_AGREEMENT)
        }
        banner.addOnPageChangeListener(object : VideoBannerView.OnPageChangeListener {
            override fun onPageChange(position: Int, count: Int) {
                // Position is zero-based, so the first of 5 pages shows "1/5".
                tvBannerTotal.text = "${position + 1}/$count"
            }
        })
        banner.setPictureClickListener(object : VideoBannerView.PictureClickListener {
            override fun onPictureClick(
                scaleEnable: Boolean,
                position: Int,
                data: MutableList<Picture>?
            ) {
                // Null picture URLs become empty strings, so the list keeps its size and position
                // still points at the tapped picture.
                PreviewUI.start(this@CommodityDetailsCpsUI, data?.map { it.pathUrl ?: "" } ?: emptyList(), position)
            }
        })
        mPresenter.loadDetails(id)
    }

    override fun onResume() {
        // Forwards lifecycle to the banner before the activity's own handling.
        banner.onResume()
        super.onResume()
    }

    override fun onPause() {
        banner.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // When the activity becomes visible again, an open CPS dialog left from openCps is
        // dismissed.
        cpsOpenDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Matches the register call in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    fun onLoginEvent(event: UserInfoEvent) {
        // The event contents are ignored; the VIP block is rebuilt from the already loaded details
        // and the current user state.
        initBlockPresident()
    }

    /**
     * The result depends on bgAlpha from the back button: if it returns 255, the title background
     * alpha is 0 and the title text alpha is 0f; if it returns 0, both are fully opaque.
     */
    private val scrollListener = NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
        btnBack.setScrollY(titleLayout.height, scrollY)
        btnShare.setScrollY(titleLayout.height, scrollY)
        titleLayout.background.alpha = (255 - btnBack.bgAlpha())
        tvTitle.alpha = 1f * titleLayout.background.alpha / 255
    }

    private fun showDiscountDescribeDialog(details: CommodityDetailsData.CommodityDetails?) {
        if (discountDialog == null) {
            discountDialog = DiscountDescribeDialog(this, details) {
                // The callback captures the details passed on the first call, because the dialog
                // is never rebuilt.
                cpsPresenter.openCpsApp(this, details?.source, details?.id)
            }
        }
        discountDialog?.show()
    }

    //vip会员升级提示
    private fun initBlockPresident() {
        // The view lookup can yield null, and a login event may arrive when the layout is not
        // available.
        if (blockPresident == null) {
            return
        }
        val details = mPresenter.getDetails()
        // The block is shown only when an upgrade offer exists and the user is not already a
        // president; otherwise it is hidden.
        if (details?.upgrade != null && !YouMiApplication.isPresident()) {
            //可升级成vip会员
            blockPresident.visibility = View.VISIBLE
            val upgrade = details.upgrade!!
            tvExpectedProfit.text = "预计赚¥${upgrade.reduceMoney}"
            tvChairmanProfit.text = "升级vip会员预计赚¥${upgrade.reduceSzMoney}"
        } else {
            blockPresident.visibility = View.GONE
        }
    }

    override fun bindDetails(details: CommodityDetailsData?) {
        // Resets the title bar to the scrollY 0 state before the content becomes visible.
        scrollListener.onScrollChange(contentView, 0, 0, 0, 0)
        contentView.visibility = View.VISIBLE
        bottomLayout.visibility = View.VISIBLE
        details?.let {
            //轮播图
            val datas = ArrayList<Picture>()
            // The video goes in first, so when a video exists it is banner page 1 and the photos
            // follow.
            if (it.info?.videoFile != null) {
                datas.add(it.info!!.videoFile!!)
            }
            if (it.info?.photos != null) {
                datas.addAll(it.info!!.photos!!)
            }
            banner.setData(datas)
            //推荐商品
            recommendAdapter.resetNotify(it.recommends)
            //商品信息
            val platform = it.info?.source?.let { source ->
                source.formatPlatform(it.info!!.self)
            }
            tvPlatform.text = " $platform "
            tvName.setColorText("$platform", platform, 0).append(it.info?.name ?: "")
            val icon = it.info?.source.platformIcon()
            tvMarketPrice.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            // The "精选" platform shows "市场" in the label instead of its own name.
            tvMarketPrice.text = "¥${it.info?.priceMarket}${if (platform == "精选") "市场" else platform}参考价"
            tvSalePrice.setMoneyStr("¥${it.info?.price}", R.dimen.sp11, true)
            tvSaleNum.text = "销量：${it.info?.saleNum}"
            // A null or empty amount counts as 0.00. For example, couponMoney "5" gives 5.0, so
            // the coupon line shows and reads "领券立减¥5.0".
            val coupon = if (it.info?.couponMoney.isNullOrEmpty()) 0.00 else (it.info!!.couponMoney!!.toDouble())
            val moreMoney = if (it.info?.gainMoney.isNullOrEmpty()) 0.00 else (it.info!!.gainMoney!!.toDouble())
            val store = if (it.info?.economizeMoney.isNullOrEmpty()) 0.00 else (it.info!!.economizeMoney!!.toDouble())
            tvCouponDiscount.visibility = if (coupon > 0.00) View.VISIBLE else View.GONE
            tvCouponDiscount.text = "领券立减¥${coupon}"
            tvYouMiDiscount.text = "柚米专享额外补贴¥${moreMoney}"
            tvTotalDiscount.setColorText("约省¥${store} >", "¥${store}", Color.parseColor("#f44236"))
            tvShareProfit.setSizeText("分享赚\n¥${moreMoney}", "¥${moreMoney}", R.dimen.sp12)
            tvBuyProfit.setSizeText("购买省\n¥${store}", "¥${store}", R.dimen.sp12)
            val coupons = it.coupons
            if (coupons.isNullOrEmpty()) {
                couponLayout.visibility = View.GONE
            } else {
                // Only the first coupon in the list is displayed.
                val data = coupons[0]
                tvCoupon.text = data.name
                tvCoupon.appendSizeText(
                    "\n使用期限：${data.startTime} ~ ${data.endTime}",
                    R.dimen.sp12
                )
            }
            //vip会员提示
            blockPresident.checkLoginClick {
                VipGoodsUi.start(this)
            }
            initBlockPresident()
            //优惠说明
            blockDiscount.setMultipleClick { _ ->
                showDiscountDescribeDialog(it.info)
            }
            //领券购买
            couponLayout.checkLoginClick { _ ->
                openCps(it.info?.source, it.info?.id)
            }
            tvBuyProfit.checkLoginClick { _ ->
                openCps(it.info?.source, it.info?.id)
            }
            //分享
            it.info?.let { info ->
                tvShareProfit.checkLoginClick {
                    sharePresenter.getCommodityShareInfo(this, info.id, info.photo, info.name)
                }
                btnShare.checkLoginClick {
                    sharePresenter.getCommodityShareInfo(this, info.id, info.photo, info.name)
                }
            }
            //收藏
            btnCollect.isSelected = it.haveCollection
            // Requests the opposite of the current selection; the button only changes state in
            // collectSuccess.
            btnCollect.checkLoginClick { _ ->
                collectPresenter.collect("3", it.info?.id, !btnCollect.isSelected)
            }
            //图文详情
            if (it.info?.source == "taob") {
                // The HTML for this source is fetched separately and arrives in bindTaoBaoHtml;
                // every other source loads its details string directly.
                cpsPresenter.getTaoBaoHtml(it.info!!.id)
            } else {
                webView.loadData(it.info?.details, "text/html;charset=utf-8", "utf-8")
            }
        }
    }

    private fun openCps(source: String?, id: String?) {
        // The dialog is built with the first source it sees and reused afterwards. It is shown
        // before the presenter opens the app, and onStart dismisses it on return.
        if (cpsOpenDialog == null) {
            cpsOpenDialog = CpsOpenDialog(this, source)
        }
        cpsOpenDialog!!.show()
        cpsPresenter.openCpsApp(this, source, id)
    }

    override fun bindTaoBaoHtml(htmlStr: String?) {
        // A null result loads an empty page instead of failing.
        webView.loadData(htmlStr ?: "", "text/html;charset=utf-8", "utf-8")
    }

    /**
     * Only assigned in openCps and read there and in onStart.
     */
    private var cpsOpenDialog: CpsOpenDialog? = null

    override fun collectSuccess(isCollect: Boolean, type: String, id: String?) {
        showSuccess(if (isCollect) "收藏成功" else "取消收藏成功")
        // Sets the button to the state the server confirmed, which keeps the next toggle in line.
        btnCollect.isSelected = isCollect
    }

}
