/*
 * Shows one shopping order: the order id comes in the launching intent, OrderDetailsPresenter
 * loads the details, and bindOrderDetails fills the status views, action buttons and goods list
 * from the result. onCreate attaches five presenters to this activity as their view. Pay, cancel,
 * confirm-receipt and delete actions go through those presenters, and most of their success
 * callbacks reload the details so the status-driven layout is rebuilt. pullResult ends the loading
 * state and the refresh spinner, and the title bar background fades in as the content scrolls.
 */
package com.talsanor.zhankebao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.copyText
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setMoneyStr
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.Express
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.OrderCancelWhyContract
import com.talsanor.zhankebao.contract.OrderDetailsContract
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.contract.MySaleContract
import com.talsanor.zhankebao.dialog.CanceWhyDialog
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.presenter.MySalePresenter
import com.talsanor.zhankebao.presenter.OrderCancelWhyPresenter
import com.talsanor.zhankebao.presenter.OrderDetailsPresenter
import com.talsanor.zhankebao.presenter.OrderMenuPresenter
import com.pay.PayEvent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.contract.PayModeContract
import com.selnotro.zhankebao.mvp.presenter.PayModePresenter
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.PaySuccessUI
import com.selnotro.zhankebao.ui.activity.StoreDetailsUI
import com.selnotro.zhankebao.utils.IMUtil
import com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout
import kotlinx.android.synthetic.main.item_order_self_goods.view.*
import kotlinx.android.synthetic.main.ui_order_details.*

/**
 * 订单详情
 * */
class OrderDetailsUi : FullUI(), OrderDetailsContract.View, PayModeContract.View, OrderMenuContract.View,
    OrderCancelWhyContract.View, MySaleContract.View {

    // Each presenter is created on first use. onCreate attaches all five to this activity before
    // any load starts, so their callbacks arrive at the View methods below.
    private val mPresenter: OrderDetailsPresenter by lazy {
        OrderDetailsPresenter()
    }
    private val payPresenter : PayModePresenter by lazy {
        PayModePresenter()
    }
    internal val mCancePresenter : OrderMenuPresenter by lazy {
        OrderMenuPresenter()
    }
    internal val mCanceWhyPresenter : OrderCancelWhyPresenter by lazy {
        OrderCancelWhyPresenter()
    }
    private val myExpressPresenter : MySalePresenter by lazy {
        MySalePresenter()
    }
    // Passed to AfterSaleUi. onActivityResult reloads the order only when this code comes back
    // with RESULT_OK.
    private val REQUESTCODE = 120
    // Built once on first use and then reused, so its action keeps the order id it was first built
    // with.
    private var hintDialog: HintDialog? = null

    // Same lazy reuse as hintDialog. Its action deletes the order id it was first built with.
    private var deleteDialog: HintDialog? = null

    private lateinit var goodsAdapter: OrderGoodsAdapter

    // Replaced each time an unpaid order's cancel button is tapped. bindOrderCancelWhy shows it
    // once the reasons arrive.
    internal var canceWhyDialog : CanceWhyDialog? = null

    // Only onActivityResult reads this. Every other load reads the "OrderId" extra from the intent
    // directly.
    private var orderId: String? = null

    // Shows the first express record's text and time. A null ExpressUrl or an empty record list
    // leaves both views blank. For example, records [A, B] show A.context and A.time.
    override fun bindExpressUrl(expressUrl: ExpressUrl?) {
        var expressRecords: Express ? = null
        // The check covers both a null list and an empty one, so index 0 is only read when an
        // element exists.
        if (expressUrl?.expressRecords.isNullOrEmpty().not()) {
            expressRecords = expressUrl?.expressRecords!![0]
        }
        tvMsg.text = expressRecords?.context ?: ""
        tvDate.text = expressRecords?.time ?: ""
    }

    // Closes the screen because the deleted order no longer exists to show.
    override fun orderDeleteSuccess(msg: String?) {
        showToast(msg)
        finish()
    }


    companion object {
        /**
         * @param orderId 订单Id
         * */
        fun start(context: Context?, orderId: String?) {
            // Without an Activity context, such as an application context, startActivity needs
            // FLAG_ACTIVITY_NEW_TASK. A null context starts nothing.
            val intent = Intent(context, OrderDetailsUi::class.java)
            intent.putExtra("OrderId", orderId)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_order_details)
        mPresenter.attachView(this)
        payPresenter.attachView(this)
        mCancePresenter.attachView(this)
        mCanceWhyPresenter.attachView(this)
        myExpressPresenter.attachView(this)
        setNightStatus()
        //设置沉浸式布局
        initStatusBarHeight(titleLayout)
        orderId = intent.getStringExtra("OrderId")
        // titleLayout's height is only known after layout. The listener pushes top_view below the
        // title bar once, then removes itself so it does not run on every layout pass.
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                initMarginStatusBarHeight(top_view)
                val layoutParams = top_view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = titleLayout.height
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // The loading view stays visible and the status icon stays hidden until pullResult reports
        // a successful load.
        load_view.visibility = View.VISIBLE
        ivOrderStatus.visibility = View.INVISIBLE
        refreshLayout.setColorSchemeResources(com.aliyun.demo.R.color.colorAccent)
        refreshLayout.setProgressViewEndTarget(false, DisplayUtil.dp2px(150f))

        rvGoods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvGoods.addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(22f)))
        // Lets the list scroll together with the enclosing NestedScrollView instead of scrolling
        // on its own.
        rvGoods.isNestedScrollingEnabled = false

        goodsAdapter = OrderGoodsAdapter()
        rvGoods.adapter = goodsAdapter


        // The title bar starts fully transparent. The scroll listener below raises its opacity.
        titleLayout.background.alpha = 0

        // Maps scroll distance to an alpha of 0–255 that saturates at one title-bar height. With a
        // height of 200, scrollY 50 gives 50/200*255 = 63, and scrollY 300 gives 255. The
        // zero-height guard avoids dividing by zero before layout.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (titleLayout.height == 0) return@OnScrollChangeListener
            titleLayout.background.alpha =
                (Math.min(scrollY, titleLayout.height).toFloat() / titleLayout.height * 255).toInt()
        })

        back.setOnClickListener { finish() }

        // The first load passes false and pull-to-refresh passes true. That flag is the only
        // difference between the two calls.
        mPresenter.loadOrderDetails(false, intent.getStringExtra("OrderId"))

        refreshLayout.setOnRefreshListener {
            mPresenter.loadOrderDetails(true, intent.getStringExtra("OrderId"))
        }
    }
    // Required by a contract but unused on this screen.
    override fun bindOrderSelf(isRefresh: Boolean, data: MutableList<OrderSelf>?) {
    }
    @SuppressLint("SetTextI18n", "RestrictedApi")
    override fun bindOrderDetails(orderInfo: OrderInfo?) {

        // Opens a chat with the merchant's service identifier, behind the login check. It does
        // nothing when mchKf is absent.
        btnCall.checkLoginClick {
            orderInfo?.mchKf?.let { IMUtil.openChatUI(it.identifier) }
        }
        // Logistics text is requested only when delivery is not face-to-face ("当面交易"). The answer
        // arrives in bindExpressUrl.
        orderInfo?.info?.let {
            it.expressType?.let {
                if (it != "当面交易") {
                    myExpressPresenter.loadExpressUrl(intent.getStringExtra("OrderId"), false)
                }
            }
        }
        goodsAdapter.resetNotify(orderInfo?.goods)
        tvBalanceMoney.text = "-"+orderInfo?.info?.balanceMoney
        tvNotes.text = "备注：" + orderInfo?.info?.remarksUser
        tvNotes.visibility = if (orderInfo?.info?.remarksUser.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvAddress.text = orderInfo?.recAddress?.totalAddress
        tvName.text = "${orderInfo?.recAddress?.userName}  ${orderInfo?.recAddress?.phone}"
        tvOrderRefundPrice.text = "¥" + orderInfo?.userProfitMoney
        tvOrderPrice.text = "¥" + orderInfo?.info?.orderMoney
        tvOrderPayPrice.setMoneyStr("¥" + orderInfo?.info?.payMoney, com.base.library.R.dimen.sp12, true)
        orderNum.text = orderInfo?.info?.code
        //优惠券
        tvCouponsMoney.text = "-" + (orderInfo!!.info!!.yhMoney ?: "¥0.0")
        //我的币
        tvCoinMoney.text = "-" + (orderInfo.info!!.coinMoney ?: "¥0.0")
        // The payment-time row appears only when payTime is present. Otherwise it keeps whatever
        // state the layout gave it.
        orderInfo.info?.payTime?.let {
            tv3.visibility = View.VISIBLE
            tvPayDate.visibility = View.VISIBLE
            tvPayDate.text = it
        }
        btnCopyCode.setOnClickListener {
            copyText(orderNum.text.toString())
        }
        // Each branch sets only some views. Any view a branch skips keeps what the layout or an
        // earlier bind left it with, but the countdown, which only "1" and "5" show. An unlisted
        // status changes nothing else here.
        tvOverTime.visibility = View.GONE
        // A missing status becomes "", which matches no branch. For example, status "3" sets icon
        // 2 and "等待发货", turns btnBuy into reorder, and hides btnDelect.
        when (orderInfo.info?.status ?: "") {
            /*1. 未付款 3. 已付款 待发货 5. 待收货 7. 订单完成 9. 已取消 */
            "1" -> {//等待付款
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_2)
                tvOrderStatus.text = "等待付款"
                tvOverTime.visibility = View.VISIBLE
                tvOverTime.text =  "剩余：" + orderInfo.leftOverTime
                // In the unpaid state, btnBuy and btnRefund both open the payment dialog, and
                // btnDelect starts a cancellation.
                btnBuy.text = "去支付"
                blockExpress.visibility = View.GONE
                btnDelect.text = "取消订单"
                btnRefund.text = "去付款"

            }
            "3"-> {//待发货  3. 已付款 待发货
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_2)
                tvOrderStatus.text = "等待发货"
                btnBuy.text = "再次购买"
                blockExpress.visibility = View.GONE
                btnDelect.visibility = View.GONE
                btnRefund.text = "申请售后"
            }
            "5"-> {//待收货 5. 待收货
                tvOverTime.visibility = View.VISIBLE

                tvOverTime.text = "剩余：" +  orderInfo.leftOverTime
                tvOrderStatus.text = "等待收货"
                btnBuy.text = "确认收货"
                btnRefund.text = "申请售后"
                blockExpress.visibility = View.VISIBLE
                btnDelect.visibility = View.GONE
                // For "5" and "7", the express block stays visible unless the delivery type is
                // face-to-face. A null type leaves it visible.
                if (orderInfo.info?.expressType != null){
                    blockExpress.visibility = if (orderInfo.info?.expressType == "当面交易") View.GONE else View.VISIBLE
                }
            }
            "7" -> { //7. 订单完成
                tvOrderStatus.text = "完成"
                btnBuy.text = "再次购买"
                btnRefund.text = "申请售后"
                blockExpress.visibility = View.VISIBLE
                btnDelect.visibility = View.VISIBLE
                if (orderInfo.info?.expressType != null){
                    blockExpress.visibility = if (orderInfo.info?.expressType == "当面交易") View.GONE else View.VISIBLE
                }
            }
            "9" -> {//已取消 9. 已取消
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_3)
                tvOrderStatus.text = "已取消"
                btnBuy.text = "再次购买"
                blockExpress.visibility = View.GONE
                btnRefund.text = "删除订单"
                btnDelect.visibility = View.GONE
            }
            "11"-> {//已关闭  11. 已关闭
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_3)
                tvOrderStatus.text = "已关闭"
                btnBuy.text = "再次购买"
                blockExpress.visibility = View.GONE
                btnRefund.visibility = View.GONE
            }
        }

        // The action depends on the status at bind time, so a reload is needed for the button to
        // change behavior.
        btnBuy.setOnClickListener {
            when (orderInfo?.info?.status ?: "") {
                "1"->{
                    tvOrderStatus.text = "等待付款"
                    var order = OrderCreateData()
                    order.orderId = intent.getStringExtra("OrderId")
                    payPresenter.showPayModeDialog(this,"GoodsPay",order)
                }
                "3","7","9","11"->{
                    // Builds one SkuOrder per goods line from its sku id and amount, so every
                    // line's amount must be non-null. Two lines make a two-item confirm screen.
                    var skus = mutableListOf<OrderConfirmUI.SkuOrder>()
                    orderInfo?.goods?.forEach {
                        skus.add(OrderConfirmUI.SkuOrder(it.goodsSkuId,it.amount!!.toInt()))
                    }
                    OrderConfirmUI.startUI(this@OrderDetailsUi,skus)
                }
                "5"->{
                   // Asks the user to confirm receipt before calling orderFinish.
                   // orderFinishSuccess then reloads the order.
                   showShouhuoDialog(intent.getStringExtra("OrderId"))
                }
            }
        }

        // Status "1" pays and "9" deletes. Any other status opens after-sales with REQUESTCODE, so
        // an OK result reloads this order.
        btnRefund.setOnClickListener {
            when (orderInfo?.info?.status ?: "") {
                "1"->{
                    var order = OrderCreateData()
                    order.orderId = intent.getStringExtra("OrderId")
                    payPresenter.showPayModeDialog(this,"GoodsPay",order)
                }
                "9"->{
                    showDeleteDialog(intent.getStringExtra("OrderId"))
                }
                else -> {
                    AfterSaleUi.start(this,orderInfo?.info?.id,"mall", orderInfo?.afterSaleStatus,REQUESTCODE)
                }
            }

        }

        btnDelect.setOnClickListener {
                // An unpaid order is cancelled with a reason instead of deleted. The dialog is
                // created first, and the reasons load asynchronously into bindOrderCancelWhy. The
                // reason the user picks is toasted and sent to orderCancel.
                if (orderInfo?.info?.status != "1"){
                    showDeleteDialog(intent.getStringExtra("OrderId"))
                }else{
                    //取消原因
                    canceWhyDialog = CanceWhyDialog(this@OrderDetailsUi){
                        showToast(it)
                        mCancePresenter.orderCancel(intent.getStringExtra("OrderId"),it)
                    }
                    mCanceWhyPresenter.loadOrderCancelWhy()
                }

        }



        tvCommitDate.text = orderInfo?.info?.orderTime
        tvShopName.text = orderInfo?.info?.mallMerchant?.name

        blockExpress.setMultipleClick {
            LogisticsUi.start(this@OrderDetailsUi, orderInfo?.info?.id)
        }

        //点击商户跳转店铺
        tvShopName.setOnClickListener {
            StoreDetailsUI.startUI(this@OrderDetailsUi, orderInfo?.info?.mchUserId)
        }
        //非买入人
        if (orderInfo?.info?.userId != YouMiApplication.loginData?.id){
            tvOverTime.visibility = View.GONE
            btnBuy.visibility = View.GONE
            btnDelect.visibility = View.GONE
            btnRefund.visibility = View.GONE
        }
    }

    override fun pullResult(
        success: Boolean,
        isRefresh: Boolean,
        moreEnable: Boolean,
        message: String?
    ) {
        // On success, the loading cover is hidden and the status icon revealed. On failure, only
        // the refresh indicator ends, so a failed first load keeps the loading view.
        if (success) {
            refreshLayout.setRefreshResult(true)
            load_view.visibility = View.GONE
            ivOrderStatus.visibility = View.VISIBLE
        } else {
            refreshLayout.setRefreshResult(false)
        }
    }

    override fun payResult( payEvent: PayEvent,order: OrderCreateData) {
        // A result code of 0 means the payment succeeded. The order reloads and the success screen
        // opens. Any other code only shows the message.
        if(payEvent.resultCode ==0){
            mPresenter.loadOrderDetails(false, intent.getStringExtra("OrderId"))
            //支付成功
            PaySuccessUI.startUI(this,order)
        }else{
            showToast(payEvent.message)
        }
    }


    override fun orderCancelSuccess(msg: String?) {
        showToast(msg)
        // Reloads with the refresh flag so the cancelled status and its buttons are rebound.
        mPresenter.loadOrderDetails(true, intent.getStringExtra("OrderId"))
    }

    override fun orderFinishSuccess() {
        showToast("收货成功")
        mPresenter.loadOrderDetails(true, intent.getStringExtra("OrderId"))
    }

    override fun bindOrderCancelWhy(canceTypeList: MutableList<CancelType>) {
        // If no cancel dialog has been created yet, the reasons are ignored.
        canceWhyDialog?.setTitle("取消订单")?.show(canceTypeList)
    }


    private fun showShouhuoDialog(orderId: String){
        if (hintDialog == null)
            hintDialog = HintDialog(this, {
                mCancePresenter.orderFinish(orderId)
            }).setTitle("确认收货").setMsg("请问是否已经收到商品")

        hintDialog!!.show()
    }

    /**
     * 删除对话框
     */
    internal fun showDeleteDialog(orderId: String) {
        // Deletes with role OrderRoleEnum.Jx. On success, orderDeleteSuccess closes the screen.
        if (deleteDialog == null)
            deleteDialog = HintDialog(this, { mCancePresenter.orderDelete(orderId,OrderRoleEnum.Jx) })
                .setTitle("确认删除").setMsg("确定删除订单吗？")

        deleteDialog!!.show()
    }

    // An inner class so it can use the activity for Glide and for starting the commodity screen.
    @SuppressLint("NotifyDataSetChanged")
    inner class OrderGoodsAdapter :
        BaseRecyclerAdapter<OrderInfo.OrderGoods>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_self_goods, parent, false)
            )


        /**
         * Each row shows the name, "数量：" with the amount, three spaces and the sku name, the
         * subtotal, and the photo with corner radius 5. Tapping a row opens that goods item.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderInfo.OrderGoods) {
            holder.itemView.SelfSaleTitle.text =bean.goodsName
            holder.itemView.tvNum.text = "数量："+bean.amount.toString()
                .plus("   ")
                .plus(bean.skuName)
            holder.itemView.tvOrderPrice.text = "￥"+bean.subtotal
            GlideApp.with(this@OrderDetailsUi).loadRound(bean.goodsPhoto, holder.itemView.orderIvSale,5f)
            holder.itemView.setOnClickListener {
                CommodityDetailsUI.startUI(this@OrderDetailsUi,bean.goodsId)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after after-sales returns OK. It uses the id stored in onCreate, or "" when none
        // was passed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            mPresenter.loadOrderDetails(false,orderId?:"")
        }
    }
}
