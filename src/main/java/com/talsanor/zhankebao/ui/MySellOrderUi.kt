/*
 * Shows a seller's orders on a screen with a row of status tabs above two pull-to-refresh lists.
 * One list holds orders filtered by status and the other holds after-sale refund or return
 * requests. The four presenters attached in onCreate do the loading and the actions, then call
 * back into the View methods here, which fill the adapters and end the pull state; pullResult uses
 * its message to pick which list to finish. Row buttons open dialogs or other screens, and
 * confirmed actions go to a presenter and then trigger a refresh. An EventBus subscription, active
 * from onCreate to onDestroy, refreshes the order list when a sell-side order change is posted.
 */
package com.talsanor.zhankebao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setColorText
import com.base.library.expansion.setSizeText
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.MySaleContract
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.contract.OrderSellSaleContract
import com.talsanor.zhankebao.contract.OrderSendGoodsContract
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.dialog.SendGoodsDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.presenter.MySalePresenter
import com.talsanor.zhankebao.presenter.OrderMenuPresenter
import com.talsanor.zhankebao.presenter.OrderSellSalePresenter
import com.talsanor.zhankebao.presenter.OrderSendGoodsPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.ui_my_sell_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the View for all four presenters, so each presenter's callbacks arrive in the override
 * methods below. The class keeps the adapters of both lists, the tab adapter and the most recently
 * built dialogs.
 */
class MySellOrderUi : WhiteActionBarUI(), MySaleContract.View, OrderSellSaleContract.View, OrderMenuContract.View, OrderSendGoodsContract.View {
    private lateinit var adapter: OrderSellAdapter

    /**
     * Each presenter is created lazily on first access, which is its attachView call in onCreate,
     * so all four exist before any load is requested.
     */
    private val mPresenter: MySalePresenter by lazy { MySalePresenter() }
    private val mSellPresenter: OrderSellSalePresenter by lazy { OrderSellSalePresenter() }
    private val mCancePresenter: OrderMenuPresenter by lazy { OrderMenuPresenter() }//删除订单
    private val mSendGoodsPresenter: OrderSendGoodsPresenter by lazy { OrderSendGoodsPresenter() } //发货

    private lateinit var sellAdapter: OrderSellSaleAdapter
    private lateinit var tabAdapter: TabAdapter
    /**
     * Each dialog field holds only the latest dialog built, because every show method replaces the
     * reference with a new instance.
     */
    private var sendGoodsDialog: SendGoodsDialog? = null
    private var tuiKuanDialog: HintDialog? = null
    private var deleteDialog: HintDialog? = null
    private var hintDialog: HintDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_my_sell_order)

        // Presenters are attached before anything is loaded, because the first load at the end of
        // onCreate and both pull listeners report back into this View.
        mPresenter.attachView(this)
        mSellPresenter.attachView(this)
        mCancePresenter.attachView(this)
        mSendGoodsPresenter.attachView(this)
        // This registration pairs with the unregister in onDestroy, and orderChangeEvent is
        // delivered only between the two.
        EventBus.getDefault().register(this)

        // The after-sale list starts hidden; the tab click handler swaps it with pullView when the
        // tab with status "8" is chosen.
        pullViewSale.visibility = View.GONE
        pullViewSale.swipeRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        pullViewSale.setPullEnable(true,true)
        // The refresh flag and page number come from the pull view and are passed straight
        // through, so the paging state lives in the pull view and not in this class.
        pullViewSale.setPullListener { isRefresh: Boolean, page: Int ->
            mSellPresenter.loadOrderSellSale(isRefresh, page)
        }
        sellAdapter = OrderSellSaleAdapter()
        pullViewSale.setAdapter(sellAdapter)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我卖出的")
        titleHelper.setActionBarLine(true)

        tabRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The callback receives the clicked tab's status. "8" shows the after-sale list and
        // reloads its first page; any other value, including null from the first tab, shows the
        // order list and reloads page 1 with that filter. tabs is a property set at construction,
        // so it is ready here even though it is declared further down.
        tabAdapter = TabAdapter(tabs) {
            if (it == "8") {
                pullView.visibility = View.GONE
                pullViewSale.visibility = View.VISIBLE
                mSellPresenter.loadOrderSellSale(true, 1)
            } else {
                pullViewSale.visibility = View.GONE
                pullView.visibility = View.VISIBLE
                // The status read here is the same value that arrived as it, because TabAdapter
                // sets selectTab before it invokes this callback.
                mPresenter.loadOrderSelf(true, true, 1, tabAdapter.selectTab?.status)
            }
        }
        tabRecycler.adapter = tabAdapter
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        pullView.setPullEnable(true,true)
        // Each pull reads the selected tab's status again, so pages loaded after a tab switch keep
        // the new filter. The second argument is false here, while the direct loads pass true.
        pullView.setPullListener { isRefresh: Boolean, page: Int ->
            mPresenter.loadOrderSelf(isRefresh, false, page, tabAdapter.selectTab?.status)
        }
        adapter = OrderSellAdapter()
        pullView.setAdapter(adapter)
        // First load: selectTab starts as the first tab, whose status is null, so page 1 is
        // requested with no status filter.
        mPresenter.loadOrderSelf(true, true,1, tabAdapter.selectTab?.status)
    }

    /**
     * Receives a page of orders. A refresh replaces the adapter contents and a later page is
     * appended. Only a refresh scrolls back to the top, so the new first page is shown from its
     * start.
     */
    override fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?) {
        if (isRefresh) {
            adapter.resetNotify(commodities)
        } else {
            adapter.addNotify(commodities)
        }
        if (isRefresh) {
            pullView.swipeRecyclerView.scrollToPosition(0)
        }
    }

    override fun bindExpressUrl(expressUrl: ExpressUrl?) {
    }

    override fun orderCancelSuccess(msg: String?) {
    }

    /**
     * After a delete, the list is reloaded from page 1 with the current tab's filter instead of
     * removing the row locally.
     */
    override fun orderDeleteSuccess(msg: String?) {
        showToast(this, msg)
        mPresenter.loadOrderSelf(true, true,1, tabAdapter.selectTab?.status)
    }

    /**
     * Follows the same reset-or-append rule as bindOrderSelf, but for the after-sale list and with
     * no scroll to the top.
     */
    override fun bindOrderSellSale(isRefresh: Boolean, commodities: List<AfterSale>) {
        if (isRefresh) {
            sellAdapter.resetNotify(commodities)
        } else {
            sellAdapter.addNotify(commodities)
        }
    }

    override fun orderFinishSuccess() {
    }

    /**
     * The message picks which pull view to finish: "1" means the order list and any other value
     * means the after-sale list. For example, success with message "1", isRefresh false and
     * moreEnable true ends a load-more on pullView and leaves further pages open. On failure the
     * message is ignored and both pull views get loadError.
     */
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            val v = when (message) {
                "1" -> pullView
                else -> pullViewSale
            }
            v.loadFinish(isRefresh, moreEnable)
        } else {
            pullViewSale.loadError(isRefresh)
            pullView.loadError(isRefresh)
        }
    }

    /**
     * Confirming calls tuiKuan on the after-sale presenter and shows the toast at once, before the
     * presenter reports back through tuiKuanSuccess.
     */
    internal fun showTuiKuanDialog(orderId: String) {
        // Rebuilt per call so the confirm action uses the current order
        tuiKuanDialog = HintDialog(this, {
            mSellPresenter.tuiKuan(orderId)
            showToast(this, "确认退款")
        })
            .setTitle("确认退款")
            .setMsg("请问是否已经收到商品")
        tuiKuanDialog?.show()
    }

    //发货
    internal fun showSendGoodsDialog(orderId: String) {
        // The dialog hands back a tag. "0" opens SendGoodsUI to enter a tracking number for this
        // order, "1" asks for face-to-face confirmation through showHintDialog, and any other tag
        // does nothing.
        sendGoodsDialog = SendGoodsDialog(this, { tag ->
            when (tag) {
                "0" -> {//填写物流单号
                    SendGoodsUI.start(this, orderId)
                }
                "1" -> {
                    showHintDialog(orderId)//当面交易
                }
            }
        })
        sendGoodsDialog?.show()
    }

    //提示对话框
    private fun showHintDialog(orderId: String) {
        // Confirming marks the order as shipped with fixed text and a fixed delivery code instead
        // of a tracking number; the result arrives in orderSendGoodsSuccess.
        hintDialog = HintDialog(this, {
            mSendGoodsPresenter.orderSendGoods(orderId, "当面交易", "FACETOFACEDEAL")
        })
        hintDialog?.show()
    }

    override fun orderSendGoodsSuccess() {
        showToast(this, "发货成功")
        // Asks the order list to refresh so that the shipped order shows its new status.
        pullView.pullRefreshing(true)
    }

    override fun tuiKuanSuccess(msg: String) {
        showToast(this,msg)
        // Asks the after-sale list to refresh so that the refunded request shows its new status.
        pullViewSale.pullRefreshing(true)
    }

    /**
     * Only events whose role is Sell refresh the order list, and other roles are ignored. The
     * after-sale list is not refreshed by this event.
     */
    @Subscribe
    fun orderChangeEvent(orderChangeEvent: OrderChangeEvent) {
        if (orderChangeEvent.orderRoleEnum == OrderRoleEnum.Sell) {
            pullView.pullRefreshing(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Confirming deletes the order with the Sell role. Success comes back through
     * orderDeleteSuccess, which reloads page 1.
     */
    internal fun showDeleteDialog(orderId: String) {
        // Rebuilt per call so the confirm action uses the current order
        deleteDialog = HintDialog(this, {
            mCancePresenter.orderDelete(orderId, OrderRoleEnum.Sell)
        })
            .setTitle("确认删除").setMsg("确定删除订单吗？")
        deleteDialog?.show()
    }

    /**
     * Binds one order per row. When goodsNum is "1" the row shows one product with its price,
     * photo and title; otherwise it shows a horizontal strip of product photos with a count. The
     * order status picks the icon and up to two action buttons.
     */
    inner class OrderSellAdapter : BaseRecyclerAdapter<OrderSelf>() {

        /**
         * Each holder gets its own horizontal goods list, decoration and inner adapter here, once,
         * so a rebind only swaps the inner data and never stacks decorations.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_community, parent, false)
            val holder = RecyclerHolder(view)

            val rvOrderSelfSale = holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale)
            rvOrderSelfSale.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            rvOrderSelfSale.addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(4f)))
            rvOrderSelfSale.adapter = OrderSelfSaleGoodsAdapter()
            return holder
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_price).setSizeText("¥" + bean.orderMoney, "¥", R.dimen.sp12)
            // The status values match the tab filters "1", "3", "5" and "7", plus "9" and "11".
            // Each listed branch sets the visibility of both buttons, and the text and click
            // listener of every button it shows.
            when (bean.status) {
                "1" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_unpay_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "联系买家"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        // The chat target id is the order id after a fixed prefix, and the title
                        // is empty; the other chat buttons below use the same form.
                        RongIM.getInstance().startPrivateChat(this@MySellOrderUi, String.format("msa%s", bean.orderId), "")
                    }
                }
                "3" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_paid_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "去发货"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "联系买家"
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).setOnClickListener {
                        // orderId must be non-null here. The dialog then offers shipping either by
                        // tracking number or face to face.
                        showSendGoodsDialog(bean.orderId!!)
                    }
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        RongIM.getInstance().startPrivateChat(this@MySellOrderUi, String.format("msa%s", bean.orderId), "")
                    }
                }
                "5" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_untake_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "联系买家"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "查看物流"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).setOnClickListener {
                        RongIM.getInstance().startPrivateChat(this@MySellOrderUi, String.format("msa%s", bean.orderId), "")
                    }
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        // Opens the logistics screen for this order.
                        LogisticsUi.start(this@MySellOrderUi, bean.orderId)
                    }
                }
                "7" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_finish_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "联系买家"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        RongIM.getInstance().startPrivateChat(this@MySellOrderUi, String.format("msa%s", bean.orderId), "")
                    }
                }
                "9" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_cance_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "删除订单"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        // Status "9" goes through the confirm dialog before the delete.
                        showDeleteDialog(bean.orderId!!)
                    }
                }
                "11" -> {
                    holder.itemView.findViewById<View>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "删除订单"
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_close_icon)
                    holder.itemView.findViewById<View>(R.id.Selfbtn2).setOnClickListener {
                        // Status "11" deletes at once, without the confirm dialog used for status
                        // "9".
                        mCancePresenter.orderDelete(bean.orderId, OrderRoleEnum.Sell) //删除订单
                    }
                }
            }

            // goodsNum is compared as a string, so only exactly "1" counts as a single product.
            // Any other value, such as "2" or null, shows the strip and count layout instead.
            holder.itemView.findViewById<TextView>(R.id.tv_order_price).visibility = if (bean.goodsNum == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivOrderSelfSale).visibility = if (bean.goodsNum == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvOrderSaleTitle).visibility = if (bean.goodsNum == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).visibility = if (bean.goodsNum == "1") View.GONE else View.VISIBLE
            holder.itemView.findViewById<ConstraintLayout>(R.id.goodsNumberLayout).visibility = if (bean.goodsNum == "1") View.GONE else View.VISIBLE

            //订单金额
            val orderPrice = bean.orderMoney!!
            // orderMoney must be non-null, or the !! above throws. Everything up to and including
            // the last dot becomes the part sized at sp18: for "12.50", end is 2, firstInteger is
            // "12." and the text is "￥12.50". With no dot, as in "100", firstInteger is empty.
            val end = orderPrice.lastIndexOf('.')
            val firstInteger = if (end != -1) orderPrice.substring(0, end + 1) else ""
            holder.itemView.findViewById<TextView>(R.id.tvOrderNumberPrice).setSizeText("￥" + orderPrice, firstInteger, R.dimen.sp18)

            holder.itemView.findViewById<TextView>(R.id.tvTag).text = bean.mallMerchant?.name
            // This is the count label of the strip layout; goodsNum "3" gives "共3件".
            holder.itemView.findViewById<TextView>(R.id.tvOrderNumber).text = "共" + bean.goodsNum + "件"

            // The inner adapter set in onCreateViewHolder is reused, and the cast holds because
            // every holder from this adapter got an OrderSelfSaleGoodsAdapter.
            val adapter = holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).adapter as OrderSelfSaleGoodsAdapter
            adapter.resetNotify(bean.orderGoodsDetails)
            // On the goods strip, ACTION_DOWN also fires the row's click, which opens the order
            // detail. DOWN and UP return false, so the strip still receives them; every other
            // action, such as MOVE, returns true and is consumed by this listener.
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).setOnTouchListener { v: View?, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    holder.itemView.callOnClick()
                }
                event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_UP
            }

            GlideApp.with(this@MySellOrderUi).loadAvatar(bean.mallMerchant?.logo, holder.itemView.findViewById(R.id.ivOrderCommunity))
            // The first product fills the single-product photo and title. With a null or empty
            // list, neither is set in this bind.
            if (bean.orderGoodsDetails != null && bean.orderGoodsDetails?.size != 0) {
                GlideApp.with(this@MySellOrderUi).loadRound(bean.orderGoodsDetails!![0].goodsPhoto, holder.itemView.findViewById(R.id.ivOrderSelfSale), 5f)
                holder.itemView.findViewById<TextView>(R.id.tvOrderSaleTitle).text = bean.orderGoodsDetails!![0].goodsName
            }
            // Tapping the row, or pressing on the goods strip, opens the sold-order detail screen.
            holder.itemView.setOnClickListener {
                SellOrderSaleDetailsUi.start(this@MySellOrderUi, bean.orderId)//订单详情
            }
        }
    }

    /**
     * Shows only a rounded photo for each product in a row's horizontal strip.
     */
    private inner class OrderSelfSaleGoodsAdapter : BaseRecyclerAdapter<OrderSelf.Goods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_sale_goods, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf.Goods) {
            GlideApp.with(this@MySellOrderUi).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.ivOrderSaleGoods), 5f)
        }
    }

    /**
     * Binds one after-sale request per row. Type "1" is refund only, and any other type is return
     * and refund. The status and type together decide the status text, whether the bottom bar and
     * btn2 are shown, and what btn2 does.
     */
    inner class OrderSellSaleAdapter : BaseRecyclerAdapter<AfterSale>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_my_sell_sale, parent, false)
            return RecyclerHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerHolder, bean: AfterSale) {

                holder.itemView.findViewById<TextView>(R.id.SellSaleTitle).text = bean.goodsName
                holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "￥" + bean.goodsPrice
                // The elvis operator binds more loosely than +, so a null skuName falls back to
                // the whole "数量：" + goodsAmount string; goodsAmount 2 gives "数量：2".
                holder.itemView.findViewById<TextView>(R.id.tvSku).text = bean.skuName ?: "数量：" + bean.goodsAmount
                holder.itemView.findViewById<TextView>(R.id.tvStore).text = bean.mallMerchant?.name

                GlideApp.with(this@MySellOrderUi).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
                GlideApp.with(this@MySellOrderUi).loadAvatar(bean.mallMerchant?.logo, holder.itemView.findViewById(R.id.ivStore))

                holder.itemView.findViewById<TextView>(R.id.tvOrderSellRefundType2).text = if (bean.type == "1") "退款" else "退货退款"

                when (bean.status) {
                    "1" -> {//待审核
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                        // The status word is passed as both the text and the coloured part, then
                        // the description is appended to the same TextView.
                        holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("待审核", "待审核",
                            ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      买家的申请已成功提交请尽快审核")
                          if (bean.type == "1") {//仅退款
                            holder.itemView.findViewById<TextView>(R.id.btn2).text = "确认退款"
                            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                                // A refund-only request can be confirmed directly here; the dialog
                                // calls tuiKuan, and on success tuiKuanSuccess refreshes this
                                // list.
                                showTuiKuanDialog(bean.orderId!!)
                            }
                        } else {//退货退款
                            holder.itemView.findViewById<TextView>(R.id.btn2).text = "去审核"
                            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                                // A return-and-refund request goes to the review screen for this
                                // order instead.
                                WriteAuditMessageUI.start(this@MySellOrderUi, bean.orderId!!)
                            }
                        }
                    }
                    "2" -> {//已经同意
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.VISIBLE
                        if (bean.type == "1") {//仅退款
                            holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("退款成功", "退款成功",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        } else {//退货退款,已经同意: the buyer sends the goods back first
                            holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("待邮寄", "待邮寄",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      您已同意买家退货")
                        }
                    }
                    "4" -> {
                        // Status "4" means the buyer has mailed the item back. btn2 is shown again
                        // and confirms the refund through the same dialog.
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("已邮寄", "已邮寄",
                            ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      买家商品已邮寄，请尽快审核")
                        holder.itemView.findViewById<TextView>(R.id.btn2).text = "确认退款"
                        holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                            showTuiKuanDialog(bean.orderId!!)
                        }
                    }
                    "5" -> {
                        // Status "5" is finished: btn2 is hidden and only the text depends on the
                        // type.
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.GONE
                        if (bean.type == "1") {//仅退款
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("退款成功", "退款成功",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        } else {//退货退款
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("退货成功", "退货成功",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        }
                    }
                    "6" -> {//关闭
                        // For closed and cancelled requests (status "6" and "7") the whole bottom
                        // bar is hidden.
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("服务单关闭", "服务单关闭",
                            ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      服务已关闭，感谢您对展客宝的支持")
                    }
                    "7" -> {//退款关闭
                        holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
                        if (bean.type == "1") {//仅退款
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("取消退款", "取消退款",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      买家已取消退款")
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.sellSaleStatus).setColorText("取消退货", "取消退货",
                                ContextCompat.getColor(this@MySellOrderUi, R.color.c_333333)).append("      买家已取消退货")
                        }
                    }
                }
                // A row click opens the refund detail, passing both the order id and the type.
                holder.itemView.setOnClickListener {
                    MySaleRefundDetailUi.start(this@MySellOrderUi, bean.orderId,bean.type)//售后订单详情
                }

                // btn3 opens the chat for this order whatever the status is.
                holder.itemView.findViewById<TextView>(R.id.btn3).setOnClickListener {
                    RongIM.getInstance().startPrivateChat(this@MySellOrderUi, String.format("msa%s", bean.orderId), "")
                }
            }
    }

    /**
     * A null status means no filter. The value "8" is not an order filter; it switches the screen
     * to the after-sale list.
     */
    class Tab(val text: String, val status: String?)

    /**
     * The list order is the tab order, and the first entry is the initial selection in TabAdapter.
     */
    private val tabs = mutableListOf(
        Tab("全部", null),
        Tab("待付款", "1"),
        Tab("待发货", "3"),
        Tab("待收货", "5"),
        Tab("已完成", "7"),
        Tab("退货/退款", "8")
    )

    /**
     * Keeps the selected tab, highlights it, and on a click reports the tab's status through
     * tabClick.
     */
    inner class TabAdapter(tabs: List<Tab>, val tabClick: (String?) -> Unit) : BaseRecyclerAdapter<Tab>(tabs) {
        var selectTab: Tab? = tabs[0]
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_tab, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Tab) {
            holder.itemView.findViewById<TextView>(R.id.tvTab).text = bean.text
            // Tab does not override equals, so this compares identities. It works because
            // selectTab always holds one of the instances from this list.
            holder.itemView.isSelected = selectTab == bean
            if (holder.itemView.isSelected) {
                // The selected tab's text is drawn at sp18 and the others at sp15. The sizes are
                // read in pixels because setTextSize is given COMPLEX_UNIT_PX.
                holder.itemView.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp18).toFloat())
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
            }
            holder.itemView.setOnClickListener {
                selectTab = bean
                // All tabs are rebound so the previous selection loses its highlight and size
                // before the callback loads the new list.
                notifyDataSetChanged()
                tabClick.invoke(bean.status)
            }
        }
    }

    companion object {
        /**
         * Launches this screen with no extras; startActivity is skipped when context is null.
         */
        fun start(context: Context?) {
            val intent = Intent(context, MySellOrderUi::class.java)
            context?.startActivity(intent)
        }
    }
}
