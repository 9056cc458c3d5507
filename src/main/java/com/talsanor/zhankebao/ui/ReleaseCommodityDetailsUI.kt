/*
 * Shows one posted commodity: its photos, prices, freight, seller and comments, with buy, share,
 * favourite, map-navigation, edit and delete actions. onCreate attaches four presenters, hides
 * every bottom bar and requests the details plus page 1 of the comments. bindDetails then fills
 * the list header and wires the actions, and bindEvaluate fills the comment list. The viewer's
 * login id, compared with the seller's userId, decides which bottom bar appears: the buyer bar or
 * the edit/delete bar. The comment bar replaces the buyer bar while the soft keyboard is open and
 * is swapped back when the keyboard hides.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.expansion.setSizeText
import com.base.library.expansion.strikeLine
import com.base.library.gps.MapFactory
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.utils.SoftKeyInputHidWidget
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.bean.Evaluate
import com.talsanor.zhankebao.contract.CmtyCommodityDetailsContract
import com.talsanor.zhankebao.contract.SelfCommodityContract
import com.talsanor.zhankebao.presenter.CmtyCommodityDetailsPresenter
import com.talsanor.zhankebao.presenter.SelfCommodityPresenter
import com.talsanor.zhankebao.utils.CommonUtils
import com.talsanor.zhankebao.utils.SoftKeyBoardListener
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.bean.Picture
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.ui.activity.PostCommodityUI
import com.selnotro.zhankebao.utils.IMUtil
import kotlinx.android.synthetic.main.ui_commodity_details_release.*

/**
 * 发布的商品查看详情
 */
class ReleaseCommodityDetailsUI :
    WhiteActionBarUI(),
    CmtyCommodityDetailsContract.View,
    CollectContract.View,
    ShareInfoContract.View,
    SelfCommodityContract.View {
    // Each presenter is built lazily on first access; onCreate attaches all four before any load
    // is requested.
    private val mPresenter: CmtyCommodityDetailsPresenter by lazy { CmtyCommodityDetailsPresenter() }
    private val sharePresenter: ShareInfoPresenter by lazy { ShareInfoPresenter() }
    private val mDelPresenter: SelfCommodityPresenter by lazy { SelfCommodityPresenter() }
    private val collectPresenter: CollectPresenter by lazy { CollectPresenter() }

    // Read from the "ID" extra and passed to every details, comment and share request; null if the
    // extra is absent.
    private var commodityId: String? = null
    private lateinit var imageAdapter: GoodsAdapter
    private lateinit var evaluativeAdapter: EvaluativeAdapter
    private lateinit var headerView: View
    // Assigned only in bindDetails; rightClick checks isInitialized because the share icon can be
    // tapped before the details arrive.
    private lateinit var data: CommodityDetailsData

    companion object {
        fun startUI(context: Context, id: String?) {
            val it = Intent(context, ReleaseCommodityDetailsUI::class.java)
            // The "ID" key must match the key onCreate reads back.
            it.putExtra("ID", id)
            context.startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commodityId = intent.getStringExtra("ID")
        setContentView(R.layout.ui_commodity_details_release)

        titleHelper.showTitle(true, "详情")
        titleHelper.showBack(true, R.mipmap.money_back)
        titleHelper.showRightImage(true, R.mipmap.shop_share)

        SoftKeyInputHidWidget.assistActivity(this) //解决软键盘挡住底部内容
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        mDelPresenter.attachView(this)
        collectPresenter.attachView(this)
        setNightStatus()

        // All bottom bars stay hidden until bindDetails decides which one the viewer gets.
        contentView.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        authorBottomLayout.visibility = View.GONE

        evaluateBottomLayout.visibility = View.GONE
        // The keyboard listener is registered on the first layout pass, and the observer then
        // removes itself, so it is registered only once.
        evaluateBottomLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SoftKeyBoardListener.setListener(this@ReleaseCommodityDetailsUI, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                    override fun keyBoardShow(height: Int) {
                    }

                    // Hiding the keyboard undoes btnEvaluative: the comment bar goes away and the
                    // buyer bar returns.
                    override fun keyBoardHide(height: Int) {
                        evaluateBottomLayout.visibility = View.GONE
                        bottomLayout.visibility = View.VISIBLE
                    }
                })
                evaluateBottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        btnReply.setOnClickListener {
            if (et_Reply.text.toString().isEmpty()) {
                showToast("内容不能为空")
                return@setOnClickListener
            }
            showToast("评论成功")
            CommonUtils.hideSoftInput(et_Reply.context, et_Reply)
        }

        pullView.setPullEnable(true, true)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration().setSizeDp(10F))
        evaluativeAdapter = EvaluativeAdapter()
        pullView.swipeRecyclerView.adapter = evaluativeAdapter

        // Inflated without attaching, because addHeaderView inserts it as the first row of the
        // comment list.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_commodity_details_release, pullView.swipeRecyclerView, false)
        pullView.swipeRecyclerView.addHeaderView(headerView)

        //顶部商品详情图片
        val recyclerView = headerView.findViewById<RecyclerView>(R.id.rvGoods)
        imageAdapter = GoodsAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Nested scrolling is off so that the outer pull list scrolls the photos together with the
        // comments.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(LinearDecoration().setSizeDp(10F))
        recyclerView.adapter = imageAdapter

        // Refresh and load-more both go through loadEvaluate, using the page number the pull view
        // supplies.
        pullView.setPullListener { isReferesh, page ->
            mPresenter.loadEvaluate(commodityId, isReferesh, page)
        }

        btnEvaluative.setOnClickListener {
            evaluateBottomLayout.visibility = View.VISIBLE
            bottomLayout.visibility = View.GONE
            et_Reply.requestFocus()
            CommonUtils.showSoftInput(this, et_Reply)
        }
        // The details and the first comment page are requested separately, so either bind callback
        // may run first.
        mPresenter.loadDetails(commodityId)
        mPresenter.loadEvaluate(commodityId, true, 1)
    }

    /**
     * 启动地图App选择对话框
     */
    private fun showGpsMenuDialog(bean: CommodityDetailsData?) {
        // Returns early with a toast when no supported map app is installed, so the dialog never
        // opens empty.
        val maps = MapFactory.getMapApks(this)
        if (maps.isEmpty()) {
            showToast("没有可导航软件")
            return
        }
        val dialog = MenuDialog(this) { dialog, menu ->
            //位置名称
            val locationName = bean?.merchant?.address
            //经度,纬度
            val gps = (bean?.merchant?.lng ?: "0.00") + "," + (bean?.merchant?.lat ?: "0.00")
            // The tapped menu text is matched against each map app's title; an unmatched title
            // just closes the dialog.
            if (menu == MapFactory.MapApk.BaiDu.title) {
                MapFactory.startBaiDuGps(this, locationName, gps)
            } else if (menu == MapFactory.MapApk.GaoDe.title) {
                MapFactory.startGaoDeGps(this, locationName, gps)
            } else if (menu == MapFactory.MapApk.Tencent.title) {
                MapFactory.startTencentGps(this, locationName, gps)
            }
            dialog.dismiss()
        }
        dialog.setMenus(maps)
        dialog.show()
    }

    override fun showShareDialog(info: ShareInfo, cmtyId: String?, commodityId: String?): Boolean {
       // Uses the ShareInfoContract.View implementation of this member.
       return super<ShareInfoContract.View>.showShareDialog(info, cmtyId, commodityId)
    }

    override fun getPullView(): PullRecyclerView? {
        return pullView
    }

    override fun bindDetails(details: CommodityDetailsData?) {
        // details must be non-null here; the !! throws otherwise.
        data = details!!
        contentView.visibility = View.VISIBLE
        bottomLayout.visibility = View.VISIBLE
        authorBottomLayout.visibility = View.GONE
        evaluateBottomLayout.visibility = View.GONE
        // Passes the full "¥"+price text, the price substring and an sp24 size to setSizeText.
        headerView.findViewById<TextView>(R.id.tvPrice).setSizeText("¥" + details.info?.price, details.info?.price, com.base.library.R.dimen.sp24)
        headerView.findViewById<TextView>(R.id.tvPriceMarket).text = "¥" + details.info?.priceMarket
        headerView.findViewById<TextView>(R.id.tvPriceMarket).strikeLine()
        headerView.findViewById<TextView>(R.id.tvName).text = details.info?.name
        headerView.findViewById<TextView>(R.id.tv).text = details.info?.details

        //运费
        details.info?.freight?.let {
            // Only the exact strings "0" and "0.00" count as free; "0" shows the free-shipping
            // label and hides the amount, while "12.00" shows the freight label and "¥12.00".
            headerView.findViewById<TextView>(R.id.tvFreight).text = if (it == "0" || it == "0.00") "免运费" else "运费"
            headerView.findViewById<TextView>(R.id.tvFreight1).visibility = if (it == "0" || it == "0.00") View.GONE else View.VISIBLE
            headerView.findViewById<TextView>(R.id.tvFreight1).text = "¥$it"
        }
        // The chat button is hidden when the viewer is the seller.
        headerView.findViewById<TextView>(R.id.btnCall).visibility = if (details.info?.userId == YouMiApplication.loginData?.id) View.GONE else View.VISIBLE
        headerView.findViewById<TextView>(R.id.btnCall).setMultipleClick {
            IMUtil.openChatUI(details.mchKf?.identifier)
        }

        headerView.findViewById<TextView>(R.id.shopName).text = details.info?.userName
        headerView.findViewById<TextView>(R.id.tvAddress).text = details.info?.address
        imageAdapter.resetNotify(details.info?.photos)
        //店铺头像
        GlideApp.with(this).loadAvatar(details.info?.userHead, headerView.findViewById<ImageView>(R.id.ivAvatar))
        //选中收藏
        btnCollect.isSelected = details.haveCollection
        btnCollect.checkLoginClick {
            // Sends the opposite of the button's current selection; collectSuccess then sets the
            // selection from the result.
            collectPresenter.collect("3", details.info?.id, !btnCollect.isSelected)
        }

       tvShareProfit.setSizeText("分享赚\n¥${details.info?.gainMoney}", "¥${details.info?.gainMoney}", com.base.library.R.dimen.sp12)
        tvBuyProfit.setSizeText("购买省\n¥${details.info?.gainMoney}", "¥${details.info?.gainMoney}", com.base.library.R.dimen.sp12)
        tvBuyProfit.setMultipleClick {
            var skuId = ""
            // Buys the first SKU, or an empty SKU id when the list is null or empty, always with
            // quantity 1.
            if (details.skus != null && details.skus!!.isNotEmpty()) {
                skuId = details.skus!![0].id
            }
            CommunityOrderConfirmUI.startUI(this, mutableListOf(CommunityOrderConfirmUI.SkuOrder(skuId, 1)))
        }

        headerView.findViewById<ConstraintLayout>(R.id.cardView1).setOnClickListener {
            showGpsMenuDialog(details)
        }
        //分享
        tvShareProfit.checkLoginClick {
            // Shares the first photo's URL, or an empty string when there are no photos or the
            // first has no URL.
            val image = if (data.info?.photos.isNullOrEmpty()) "" else data.info!!.photos!![0].pathUrl ?: ""
            sharePresenter.getCmtyCommodityShareInfo(this, commodityId, image, data.info?.name, data.info?.id, data.info?.userId)

        }
        headerView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            UserDetailsUi.start(this, details.info?.userId)
        }
        // The seller gets the edit/delete bar in place of the buyer bar.
        if (data.info?.userId == YouMiApplication.loginData?.id) {
            bottomLayout.visibility = View.GONE
            authorBottomLayout.visibility = View.VISIBLE
        } else {
            bottomLayout.visibility = View.VISIBLE
            authorBottomLayout.visibility = View.GONE
        }

        //编辑
        btnEdit.setMultipleClick {
            PostCommodityUI.start(this, data.info?.id)
        }
        //删除
        btnDelect.setMultipleClick {
            mDelPresenter.deleteCommodities(data.info?.id ?: "")
        }

        // A stock of "0" shows the sold-out banner and disables share and buy, but only for
        // viewers who are not the seller.
        if (details.info?.stock == "0" && YouMiApplication.loginData?.id != data.info?.userId) {
            tvGoodsDown.visibility = View.VISIBLE
            tvShareProfit.isEnabled = false
            tvBuyProfit.isEnabled = false
            tvShareProfit.setTextColor(Color.parseColor("#aaaaaa"))
        } else {
            tvGoodsDown.visibility = View.GONE
            tvShareProfit.isEnabled = true
            tvBuyProfit.isEnabled = true
            tvShareProfit.setTextColor(Color.parseColor("#111111"))
        }
    }

    override fun bindCommodities(isRefresh: Boolean, data: Dynamic) {

    }


    override fun bindEvaluate(isRefresh: Boolean, data: List<Evaluate>?) {
        // The empty-comments image is hidden when data is null or has items; an empty list leaves
        // it unchanged.
        if (data == null || data.size != 0) {
            headerView.findViewById<ImageView>(R.id.ivNotAnswer).visibility = View.GONE
        }
        // A refresh replaces the list; any other call appends the page.
        if (isRefresh) {
            evaluativeAdapter.resetNotify(data)
        } else {
            evaluativeAdapter.addNotify(data)
        }
    }

    // Deletes with the same presenter call that btnDelect uses.
    override fun del(id: String) {
        mDelPresenter.deleteCommodities(id)
    }

    // The commodity is gone, so the screen closes after the toast.
    override fun deleteCommoditiesSuccess(msg: String) {
        showToast(msg)
        finish()
    }

    // The success message is shown only when an item is favourited, not when it is unfavourited.
    override fun collectSuccess(isCollect: Boolean, type: String, id: String?) {
        if (isCollect) {
            showSuccess("收藏成功")
        }
        btnCollect.isSelected = isCollect
    }

    //评论适配器
    private inner class EvaluativeAdapter : BaseRecyclerAdapter<Evaluate>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_evaluative, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Evaluate) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.userName
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime
            GlideApp.with(this@ReleaseCommodityDetailsUI).loadAvatar(bean.headimg, holder.itemView.findViewById<ImageView>(R.id.iv))
            holder.itemView.findViewById<TextView>(R.id.tvMsg).text = bean.content
        }
    }

    //商品图片
    inner class GoodsAdapter : BaseRecyclerAdapter<Picture>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Picture) {
            super.onBindViewHolder(holder, bean)
            // Loads each photo with a corner radius of 5.
            GlideApp.with(this@ReleaseCommodityDetailsUI).loadRound(bean.pathUrl, holder.itemView.findViewById<ImageView>(R.id.iv), 5F)
            holder.itemView.setOnClickListener {
                val list = mutableListOf<String>()
                // A missing URL becomes "" rather than being skipped, so list indices still match
                // adapterPosition.
                datas?.forEach {
                    list.add(it.pathUrl ?: "")
                }
                PreviewUI.start(this@ReleaseCommodityDetailsUI, list, holder.adapterPosition)
            }
        }
    }

    override fun rightClick(v: View) {
        // Sharing needs a login, so a logged-out viewer is sent to the login screen.
        if (!YouMiApplication.isLogin()) {
            LoginUI.startUI(this)
            return
        }
        // Nothing is shared before the details arrive.
        if (!::data.isInitialized) return
        //图片不为空，分享第一张，否则分享空字符串
        val image = if (data.info?.photos.isNullOrEmpty()) "" else data.info?.photos?.get(0)?.pathUrl ?: ""
        // Sends the same share request as tvShareProfit, from the title-bar share icon.
        sharePresenter.getCmtyCommodityShareInfo(this, commodityId, image, data.info?.name, data.info?.id, data.info?.userId)
    }

    override fun leftClick(v: View) {
        // The title-bar back icon behaves like the system back key.
        onBackPressed()
    }
}
