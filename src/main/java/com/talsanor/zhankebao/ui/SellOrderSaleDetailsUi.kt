/*
 * Shows the seller's view of one order. The activity reads an order id from its launch intent,
 * asks a details presenter to load it, and fills the screen when the presenter calls back into
 * bindOrderDetails; pullResult then ends the loading state. A second presenter records a
 * face-to-face shipment, and its success callback triggers a refresh of the same order. The title
 * bar background fades in as the page scrolls. Goods rows come from an inner adapter that opens
 * each item's detail page when tapped.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setSizeText
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.copyText
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.contract.MySaleOrderDetailsContract
import com.talsanor.zhankebao.contract.OrderSendGoodsContract
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.dialog.SendGoodsDialog
import com.talsanor.zhankebao.presenter.MySaleOrderDetailsPresenter
import com.talsanor.zhankebao.presenter.OrderSendGoodsPresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.utils.IMUtil
import com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout

import kotlin.math.min

/**
 * 卖出订单详情UI
 */
class SellOrderSaleDetailsUi : FullUI(), MySaleOrderDetailsContract.View,OrderSendGoodsContract.View {
    /**
     * Created lazily on first use, which is the attachView call in onCreate; both presenters are
     * attached before the first load request is made.
     */
    private val mPresenter by lazy { MySaleOrderDetailsPresenter() }
    private val mSendGoodsPresenter by lazy { OrderSendGoodsPresenter() }
    private lateinit var goodsAdapter: OrderGoodsAdapter
    /**
     * Set from the launch intent in onCreate and read by the send-goods dialogs; the load and
     * refresh calls read the intent extra directly instead.
     */
    private var orderId:String?=null

    companion object {
        /**
         * Puts the id under the same "OrderId" key that onCreate reads back. With a null context
         * the safe call at the end starts nothing.
         */
        fun start(context: Context?, orderId:String?) {
            val intent = Intent(context, SellOrderSaleDetailsUi::class.java)
            intent.putExtra("OrderId",orderId)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
            // because there is no caller task to join. A null context also takes this branch.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_sell_order_sale_details)
        setNightStatus()
        mPresenter.attachView(this)
        mSendGoodsPresenter.attachView(this)
        val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        orderId = intent.getStringExtra("OrderId")
        // Once the title bar is laid out, push the content below it
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                initMarginStatusBarHeight(findViewById<FrameLayout>(R.id.top_view))
                val params = findViewById<FrameLayout>(R.id.top_view).layoutParams as ViewGroup.MarginLayoutParams
                // The content's top margin becomes the measured title bar height, so the content
                // starts just below the overlaid title.
                params.topMargin = findViewById<FrameLayout>(R.id.titleLayout).height
                // Removing the listener makes this run once; otherwise it would repeat on every
                // later layout pass.
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // The loading overlay stays up and the status icon stays hidden until pullResult reports a
        // successful load.
        findViewById<View>(R.id.load_view).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivOrderStatus).visibility = View.INVISIBLE
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(com.aliyun.demo.R.color.colorAccent)
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressViewEndTarget(false, DisplayUtil.dp2px(150f))


        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(22f)))
        // Nested scrolling is off so the list does not scroll on its own and moves with the outer
        // NestedScrollView.
        findViewById<RecyclerView>(R.id.rvGoods).setNestedScrollingEnabled(false)
        goodsAdapter = OrderGoodsAdapter()
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsAdapter

        val background = findViewById<FrameLayout>(R.id.titleLayout).background
        // The title bar starts fully transparent. The scroll listener below keeps this same
        // drawable reference and raises its alpha.
        background.alpha = 0

        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(nestedScrollView: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Before layout the height is 0, and this guard stops the ratio below from
                // dividing by it.
                if (findViewById<FrameLayout>(R.id.titleLayout).height == 0) {
                    return
                }
                // The scroll offset is clamped to the bar height and scaled to 0..255. For
                // example, with a height of 200 and scrollY 50, 50/200*255 = 63.75 truncates to
                // 63; any scrollY of 200 or more gives 255, which is fully opaque.
                background.alpha = (min(scrollY, findViewById<FrameLayout>(R.id.titleLayout).height).toFloat() / findViewById<FrameLayout>(R.id.titleLayout).height * 255).toInt()
            }
        })


        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // The first load passes false, and the pull-to-refresh listener below passes true for the
        // same id.
        mPresenter.loadOrderDetails(false, intent.getStringExtra("OrderId"))

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPresenter.loadOrderDetails(true, intent.getStringExtra("OrderId"))
        }

        // btnSend and btn1 both open the same shipping-choice dialog.
        findViewById<TextView>(R.id.btnSend).setOnClickListener {
            showSendGoodsDialog()
        }

        findViewById<TextView>(R.id.btn1).setOnClickListener {
            showSendGoodsDialog()
        }

    }

    private var sendGoodsDialog: SendGoodsDialog? = null
    private var hintDialog: HintDialog? = null
    /**
     * The dialog is built once and reused. Choice "0" opens the shipping form for orderId, "1"
     * asks to confirm a face-to-face deal, and any other value does nothing. A null orderId
     * becomes an empty string for the hint path.
     */
    private fun showSendGoodsDialog() {
        if (sendGoodsDialog == null) {
            sendGoodsDialog = SendGoodsDialog(this) {
                when (it) {
                    "0" ->
                        SendGoodsUI.start(this, orderId)
                    "1" ->
                        showHintDialog(orderId ?: "")
                }
            }
        }
        sendGoodsDialog!!.show()
    }

    /**
     * The dialog is built on the first call, so its confirm action keeps the orderId passed at
     * that time.
     */
    private fun showHintDialog(orderId:String){
        if (hintDialog == null) {
            hintDialog = HintDialog(this){
                // Confirming posts the shipment with a display label and the FACETOFACEDEAL code.
                // Success comes back through orderSendGoodsSuccess.
                mSendGoodsPresenter.orderSendGoods(orderId, "当面交易","FACETOFACEDEAL")
            }
        }
        hintDialog!!.show()
    }



    /**
     * The safe calls near the top accept a null orderInfo, and a null inside a string template
     * prints as "null", e.g. "-null". The freight line uses !! on orderInfo and info, which throws
     * a NullPointerException if either is null.
     */
    override fun bindOrderDetails(orderInfo: OrderInfo?) {
        goodsAdapter.resetNotify(orderInfo?.goods)
        findViewById<TextView>(R.id.tvBalanceMoney).text = "-" + orderInfo?.info?.balanceMoney
        val remarksUser = orderInfo?.info?.remarksUser
        // The note row is hidden when the buyer left no remark, whether it is null or empty.
        findViewById<TextView>(R.id.tvNotes).visibility = if (remarksUser.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvNotes).text = "备注：${orderInfo?.info?.remarksUser}"
        findViewById<TextView>(R.id.tvAddress).text = orderInfo?.recAddress?.totalAddress
        findViewById<TextView>(R.id.tvName).text = "${orderInfo?.recAddress?.userName}  ${orderInfo?.recAddress?.phone}"
        findViewById<TextView>(R.id.tvOrderPrice).text = "￥${orderInfo?.info?.orderMoney}"
        // The full price text goes to setSizeText together with the yuan sign and a 12sp dimension
        // resource.
        findViewById<TextView>(R.id.tvOrderPayPrice).setSizeText("￥${orderInfo?.info?.payMoney}","￥",com.base.library.R.dimen.sp12)
        findViewById<TextView>(R.id.orderNum).text = orderInfo?.info?.code

        // A missing freight amount falls back to "￥0.0", so the row reads "-￥0.0". Any other value
        // is shown raw, prefixed only with "-".
        var freightMoney = orderInfo!!.info!!.freightMoney ?: "￥0.0"
        findViewById<TextView>(R.id.tvFreightMoney).text = "-$freightMoney"

        orderInfo.info?.let {
            // The pay-time rows are only ever made visible here, never hidden, so they keep
            // whatever state an earlier bind left them in.
            if (it.payTime != null) {
                findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayDate).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayDate).text = it.payTime
            }
        }

        // The copy action reads the order-number view at tap time, so it copies the latest bound
        // code.
        findViewById<TextView>(R.id.btnCopyCode).setOnClickListener {
            copyText(findViewById<TextView>(R.id.orderNum).text.toString())
        }
        // Each status sets only some of these views, and unlisted statuses change none of them but
        // the countdown line, which only "1" and "5" show. Values from an earlier bind stay unless
        // a branch overwrites them.
        findViewById<TextView>(R.id.tvLeftOverTime).visibility = View.GONE
        // Status codes are compared as strings. A null status, or a code not listed here, matches
        // no branch.
        when (orderInfo.info?.status) {
            "9" -> { // 已取消
                findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.mipmap.order_details_status_icon_3)
                findViewById<TextView>(R.id.tvOrderStatus).text = "已取消"
                findViewById<ConstraintLayout>(R.id.blockExpress).visibility = View.GONE
                findViewById<TextView>(R.id.btnSend).visibility = View.GONE
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).visibility = View.GONE
            }
            "11" -> { // 关闭
                findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.mipmap.order_details_status_icon_3)
                findViewById<TextView>(R.id.tvOrderStatus).text = "已关闭"
                findViewById<TextView>(R.id.btnSend).text = "再次购买"
                findViewById<ConstraintLayout>(R.id.blockExpress).visibility = View.GONE
                findViewById<TextView>(R.id.btnSend).visibility = View.GONE
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).visibility = View.GONE
            }
            "1" -> { // 等待付款
                findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.mipmap.order_details_status_icon_2)
                findViewById<TextView>(R.id.tvOrderStatus).text = "等待付款"
                findViewById<TextView>(R.id.tvLeftOverTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnSend).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvLeftOverTime).text = "${orderInfo.leftOverTime}后未支付，订单将自动关闭"
                findViewById<TextView>(R.id.btn2).text = "联系买家"
                // The listener captures this orderInfo and dereferences info.userId with !! when
                // tapped; the "3", "5" and "7" branches below do the same.
                findViewById<TextView>(R.id.btn2).setOnClickListener {
                    IMUtil.openKeFu(this,orderInfo.info!!.userId)
                }
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
            "3" -> { // 等待发货
                findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.mipmap.order_details_status_icon_2)
                findViewById<TextView>(R.id.tvOrderStatus).text = "等待发货"
                // Only the awaiting-shipment state ("3") shows btnSend and labels it as the ship
                // action.
                findViewById<TextView>(R.id.btnSend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnSend).text = "确认发货"
                findViewById<ConstraintLayout>(R.id.blockExpress).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).text = "联系买家"
                findViewById<TextView>(R.id.btn2).setOnClickListener {
                    IMUtil.openKeFu(this,orderInfo.info!!.userId)
                }
            }
            "5" -> { // 等待收货
                findViewById<TextView>(R.id.tvOrderStatus).text = "等待收货"
                findViewById<TextView>(R.id.tvLeftOverTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnSend).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvLeftOverTime).text = "${orderInfo.leftOverTime}后将自动确认收货"
                findViewById<TextView>(R.id.btn2).text = "联系买家"
                findViewById<TextView>(R.id.btn2).setOnClickListener {
                    IMUtil.openKeFu(this,orderInfo.info!!.userId)
                }
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
            "7" -> { // 完成
                findViewById<TextView>(R.id.tvOrderStatus).text = "完成"
                findViewById<TextView>(R.id.btnSend).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).text = "联系买家"
                findViewById<TextView>(R.id.btn2).setOnClickListener {
                    IMUtil.openKeFu(this,orderInfo.info!!.userId)
                }
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
        }

        // The call button opens the same buyer chat whatever the status is, using the captured
        // orderInfo.
        findViewById<TextView>(R.id.btnCall).setOnClickListener {
            IMUtil.openKeFu(this,orderInfo.info!!.userId)
        }
        findViewById<TextView>(R.id.tvCommitDate).text = orderInfo.info?.orderTime
        findViewById<TextView>(R.id.tvShopName).text = orderInfo.info?.mallMerchant?.name
        // The avatar and shop name both come from info.mallMerchant.
        GlideApp.with(this).loadAvatar(orderInfo.info?.mallMerchant?.logo, findViewById<ImageView>(R.id.ivAvatar))
        findViewById<TextView>(R.id.tvShopName).setOnClickListener {
            // Tapping the shop name opens user details for info.userId, not for the merchant.
            UserDetailsUi.start(this,orderInfo.info?.userId)
        }
    }

    /**
     * On success, the refresh spinner ends with a success result, the loading overlay is removed
     * and the status icon appears. On failure, only the spinner is ended, so a failed first load
     * leaves the overlay in place.
     */
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshResult(true)
            findViewById<View>(R.id.load_view).visibility=View.GONE
            findViewById<ImageView>(R.id.ivOrderStatus).visibility=View.VISIBLE
        } else
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshResult(false)
    }

    override fun orderSendGoodsSuccess() {
        showToast("发货成功")
        // After a successful shipment the page shows a toast and calls pullRefreshing on the
        // refresh layout, so the order is reloaded with its new status.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).pullRefreshing(true,true)
    }



    /**
     * The adapter is an inner class so it can use the activity as the Glide context and as the
     * context for starting the detail screen.
     */
    inner class OrderGoodsAdapter : BaseRecyclerAdapter<OrderInfo.OrderGoods>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_order_self_goods, viewGroup, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderInfo.OrderGoods) {
            holder.itemView.findViewById<TextView>(R.id.SelfSaleTitle).text = bean.goodsName
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = "数量：${bean.amount}"
            holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "￥${bean.subtotal}"
            // The goods photo is loaded with a corner radius of 5.
            GlideApp.with(this@SellOrderSaleDetailsUi).loadRound(bean.goodsPhoto, holder.itemView.findViewById<ImageView>(R.id.orderIvSale), 5f)
            holder.itemView.setOnClickListener{
                // Tapping a row opens the commodity detail screen for that row's goodsId.
                ReleaseCommodityDetailsUI.startUI(this@SellOrderSaleDetailsUi,bean.goodsId)
            }
        }
    }



}
