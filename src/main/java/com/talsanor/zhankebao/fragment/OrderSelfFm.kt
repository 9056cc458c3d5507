/*
 * Shows the user's own mall orders in two swipe-refresh lists: an order list filtered by five top
 * tabs, and an after-sale list that appears under the fifth tab and is split by three sub-tabs.
 * Tab clicks and pull gestures ask the presenters for a page, and the presenters answer through
 * the View callbacks, which fill or extend the adapters and end the pull state. The selected flags
 * of the tab TextViews are the shared state: getOrderStatus and tvSalePosition read them to build
 * requests, and the adapters read them again while binding rows. Row buttons start pay, cancel,
 * confirm-receipt, delete and after-sale actions, and each success reloads page 1 of the current
 * list. initViews must attach every presenter and register with EventBus before the first load,
 * and onDestroy unregisters.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setColorText
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.CancleAfterSaleContract
import com.talsanor.zhankebao.contract.OrderCancelWhyContract
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.contract.OrderSelfContract
import com.talsanor.zhankebao.contract.OrderSelfSaleContract
import com.talsanor.zhankebao.dialog.CanceWhyDialog
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.presenter.CancleAfterSalePresenter
import com.talsanor.zhankebao.presenter.OrderCancelWhyPresenter
import com.talsanor.zhankebao.presenter.OrderMenuPresenter
import com.talsanor.zhankebao.presenter.OrderSelfPresenter
import com.talsanor.zhankebao.presenter.OrderSelfSalePresenter
import com.pay.PayEvent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.contract.PayModeContract
import com.selnotro.zhankebao.mvp.presenter.PayModePresenter
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.PaySuccessUI
import com.talsanor.zhankebao.ui.EvaluationListUi
import com.talsanor.zhankebao.ui.LogisticsUi
import com.talsanor.zhankebao.ui.OrderDetailsUi
import com.talsanor.zhankebao.ui.SaleRequestUI
import com.talsanor.zhankebao.ui.UserSendGoodsUI
import com.talsanor.zhankebao.bean.SaleInfo

import kotlinx.android.synthetic.main.fm_order_self.*
import kotlinx.android.synthetic.main.item_order_sale_goods.view.*
import kotlinx.android.synthetic.main.item_order_self.view.*
import kotlinx.android.synthetic.main.item_order_self_sale.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the View for six contracts, one per presenter below, so each presenter calls back into
 * this fragment.
 */
class OrderSelfFm:BaseFm(),OrderSelfContract.View,OrderSelfSaleContract.View,OrderCancelWhyContract.View,
    OrderMenuContract.View,CancleAfterSaleContract.View,PayModeContract.View {
    /**
     * Each presenter is created on first use and attached to this fragment in initViews before any
     * load is asked for.
     */
    private val mPresenter by lazy { OrderSelfPresenter() }
    private val mSalePresenter by lazy { OrderSelfSalePresenter() }
    private val mCancelWhyPresenter by lazy { OrderCancelWhyPresenter() }
    private val mCancelPresenter by lazy { OrderMenuPresenter() }
    private val cancelAfterSalePresenter by lazy { CancleAfterSalePresenter() }
    private val payPresenter by lazy { PayModePresenter() }

    /**
     * Assigned in initViews; an after-sale result bound before that would throw, because the
     * lateinit property is still unset.
     */
    private lateinit var saleAdapter: OrderSelfSaleAdapter
    private var isSelector = false
    /**
     * Stores the flag and returns this fragment so the call can be chained where the fragment is
     * built.
     */
    fun isSelector(isSelector:Boolean):BaseFm{
        this.isSelector = isSelector
        return this
    }
    /**
     * Built in initViews. An unpaid row's cancel button stores the order id on it before the
     * reasons are fetched, and its callback reads that id back when a reason is picked.
     */
    private var canceWhyDialog:CanceWhyDialog? = null
    /**
     * Request code for after-sale screens whose OK result reloads the first sub-tab;
     * EDITREQUESTCODE makes onActivityResult reload the second.
     */
    val REQUESTCODE = 130
    val EDITREQUESTCODE = 131

    override val layout = R.layout.fm_order_self

    override fun initViews() {
        mPresenter.attachView(this)
        mSalePresenter.attachView(this)
        mCancelWhyPresenter.attachView(this)
        mCancelPresenter.attachView(this)
        cancelAfterSalePresenter.attachView(this)
        payPresenter.attachView(this)
        // The callback reads orderId from the dialog itself, so that id must be set before the
        // dialog is shown; the picked reason `it` goes with it to orderCancel, and success comes
        // back in orderCancelSuccess.
        canceWhyDialog = CanceWhyDialog(requireContext()) { mCancelPresenter.orderCancel(canceWhyDialog?.orderId, it) }
        // The after-sale list and its sub-tabs stay hidden until tabSelect picks the fifth tab.
        sale_ll.visibility = View.GONE
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pullView.setPullEnable(true, true)
        // Pull-down refresh and load-more both call loadOrderSelf with the current tab's status
        // and false as the second argument, while tab switches pass true there.
        pullView.setPullListener{ isRefresh, nextPage ->
            mPresenter.loadOrderSelf(isRefresh, false, nextPage,getOrderStatus())
        }

        // Empty view shown by the order list when it has no rows; the after-sale list is given
        // none.
        val mEmptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, pullView, false)
        (mEmptyView.findViewById<View>(R.id.tvMessage) as TextView).text = "暂无内容"
        adapter = OrderSelfAdapter()
        pullView.setAdapter(adapter, mEmptyView)

        pullViewSale.swipeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pullViewSale.setPullEnable(true, true)
        // Uses tvSalePosition at pull time, so whichever sub-tab is selected then decides the kind
        // of after-sale page requested.
        pullViewSale.setPullListener { isRefresh, nextPage ->
            mSalePresenter.loadOrderSelfSale(isRefresh, false, nextPage,tvSalePosition, "mall")
        }
        saleAdapter = OrderSelfSaleAdapter()
        pullViewSale.setAdapter(saleAdapter)

        // Every tab passes its own view so tabSelect can enlarge the text of the tapped tab.
        tv_1.setOnClickListener { tabSelect(0,it) }
        tv_2.setOnClickListener { tabSelect(1,it) }
        tv_3.setOnClickListener { tabSelect(2,it) }
        tv_4.setOnClickListener { tabSelect(3,it) }
        tv_5.setOnClickListener { tabSelect(4,it) }
        // Selecting the first tab here triggers the first order load, so it has to come after both
        // adapters are set.
        tabSelect(0,tv_1)

        // Each sub-tab click reselects and reloads through tabSaleSelect.
        tvSale1.setOnClickListener { tabSaleSelect(0) }
        tvSale2.setOnClickListener { tabSaleSelect(1) }
        tvSale3.setOnClickListener { tabSaleSelect(2) }
        // Receives OrderChangeEvent through orderChangeEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * Maps the selected sub-tab to 0, 1 or 2; when neither of the first two is selected the result
     * is 2, which is also the answer before any sub-tab has been chosen.
     */
    private val tvSalePosition:Int
        get() {
            return if(tvSale1.isSelected) 0 else
                if(tvSale2.isSelected) 1 else 2
        }
    /**
     * Highlights one top tab and shows only its underline, then either opens the after-sale area
     * (position 4) or loads page 1 of orders for that tab. v is the tapped tab; with null no tab
     * gets the larger text.
     */
    fun tabSelect(position:Int,v:View? = null){
        // Local helper: marks one tab, shows or hides its underline, and resets its text to the
        // normal 14sp size.
        fun tabSelect(tv:TextView,view:View,isSelected:Boolean){
            tv.isSelected = isSelected
            view.visibility = if(isSelected) View.VISIBLE else View.INVISIBLE
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
        }
       tabSelect(tv_1,view_1,position==0)
       tabSelect(tv_2,view_2,position==1)
       tabSelect(tv_3,view_3,position==2)
       tabSelect(tv_4,view_4,position==3)
       tabSelect(tv_5,view_5,position==4)
        (v as TextView?)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.sp18).toFloat())
       // The fifth tab shows after-sale records, so the order list is not reloaded here and the
       // first sub-tab is chosen by default.
       if(position == 4){
           sale_ll.visibility = View.VISIBLE
           tabSaleSelect(0)
       }else{
           sale_ll.visibility = View.GONE
           mPresenter.loadOrderSelf(true,true,1,getOrderStatus())
       }
    }
    /**
     * Marks exactly one sub-tab before loading page 1, because both tvSalePosition and the row
     * binder read these same flags.
     */
    fun tabSaleSelect(position:Int){
        tvSale1.isSelected = position == 0
        tvSale2.isSelected = position == 1
        tvSale3.isSelected = position == 2
        mSalePresenter.loadOrderSelfSale(true,true,1,tvSalePosition, "mall")
    }

    /**
     * Turns the selected top tab into the status filter sent with the request: first tab null for
     * all orders, then "1", "5", and "7" for both the fourth and the fifth tab. These are the
     * codes the order row binder switches on, e.g. tv_3 selected gives "5", whose rows offer
     * confirm receipt and logistics.
     */
    fun getOrderStatus():String?{
        return if(tv_1.isSelected) null else if(tv_2.isSelected) "1" else if(tv_3.isSelected) "5" else "7"
    }

    /**
     * Confirms before orderFinish; the result comes back in orderFinishSuccess. The host must be a
     * BaseUI, or the cast throws.
     */
    fun showShouhuoDialog(orderId:String){
        HintDialog(context as BaseUI){
            mCancelPresenter.orderFinish(orderId)
        }.setTitle("确认收货").setMsg("请问是否已经收到商品").show()
    }

    /**
     * Deletes under the Jx role after confirmation; success reaches orderDeleteSuccess, which
     * reloads page 1.
     */
    fun showDeleteDialog(orderId: String) {
        HintDialog(context as BaseUI){
            mCancelPresenter.orderDelete(orderId, OrderRoleEnum.Jx)
        }.setTitle("确认删除").setMsg("确定删除订单吗？").show()
    }
    private lateinit var adapter: OrderSelfAdapter;
    /**
     * A refresh replaces all rows and scrolls to the top; any other page is appended to the rows
     * already shown.
     */
    override fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?) {
        if(isRefresh){
            adapter.resetNotify(commodities)
        }else{
            adapter.addNotify(commodities)
        }
        if(isRefresh) pullView.swipeRecyclerView.scrollToPosition(0)
    }

    /**
     * Same handling as bindOrderSelf for after-sale rows, which bind by the sub-tab selected at
     * bind time.
     */
    override fun bindOrderSelfSale(isRefresh: Boolean, commodities: MutableList<AfterSale>) {
        if(isRefresh){
            saleAdapter.resetNotify(commodities)
        }else{
            saleAdapter.addNotify(commodities)
        }
        if(isRefresh) pullViewSale.swipeRecyclerView.scrollToPosition(0)
    }
    /**
     * Second step of cancelling: the reasons fetched by getCancelType arrive here and open the
     * dialog, whose callback from initViews sends the picked reason.
     */
    override fun bindOrderCancelWhy(canceTypeList: MutableList<CancelType>) {
        canceWhyDialog?.setTitle("取消订单")?.show(canceTypeList)
    }
    /**
     * Each successful order action reloads page 1 for the current tab, so a changed order moves
     * into or out of the filtered list.
     */
    override fun orderCancelSuccess(msg: String?) {
        showToast(context,msg)
        mPresenter.loadOrderSelf(true,false,1,getOrderStatus())
    }

    override fun orderDeleteSuccess(msg: String?) {
        showToast(context,msg)
        mPresenter.loadOrderSelf(true,false,1,getOrderStatus())
    }

    override fun orderFinishSuccess() {
        showToast(context,"确认收货成功")
        mPresenter.loadOrderSelf(true,false,1,getOrderStatus())
    }

    /**
     * Cancelling an after-sale request reloads page 1 of the sub-tab currently selected.
     */
    override fun cancleSuccess(msg: String) {
        showToast( context,msg)
        mSalePresenter.loadOrderSelfSale(true,false,1,tvSalePosition, "mall")
    }
    /**
     * Ends the after-sale list's pull state; moreEnable tells the list whether another page can be
     * loaded.
     */
    override fun orderSelfSalePullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        if (success) {
            pullViewSale.loadFinish(isRefresh, moreEnable)
        } else {
            pullViewSale.loadError(isRefresh)
        }
    }
    override fun orderSelfPullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        if (success) {
            pullView.loadFinish(isRefresh, moreEnable)
        } else {
            pullView.loadError(isRefresh)
        }
    }

    /**
     * Pairs with the register call at the end of initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * resultCode 0 counts as paid: page 1 reloads and the success screen opens with the order; any
     * other code only shows the message.
     */
    override fun payResult(payEvent: PayEvent, order: OrderCreateData) {
        if (payEvent.resultCode == 0) {
            mPresenter.loadOrderSelf(true,true,1,getOrderStatus())
            PaySuccessUI.startUI(context as BaseUI, order)
        } else {
            showToast(context, payEvent.message)
        }
    }

    /**
     * Only events for the Jx role refresh the order list, and they do it through the list's own
     * pull refresh, which calls the pull listener set in initViews.
     */
    @Subscribe
    fun orderChangeEvent(orderChangeEvent:OrderChangeEvent){
        if(orderChangeEvent.orderRoleEnum == OrderRoleEnum.Jx)
            pullView.pullRefreshing(true)
    }

    /**
     * Only OK results count. callOnClick runs the sub-tab's listener, so tabSaleSelect reselects
     * that sub-tab and reloads its page 1; e.g. a request saved under EDITREQUESTCODE (131) lands
     * on the second sub-tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESTCODE) {
                tvSale1.callOnClick()
            } else if (requestCode == EDITREQUESTCODE) {
                tvSale2.callOnClick()
            }
        }
    }

    /**
     * Binds an order row: goods preview, a status icon with up to two action buttons chosen by
     * status, price, store and a nested strip of goods photos.
     */
    internal inner class OrderSelfAdapter : BaseRecyclerAdapter<OrderSelf>() {
        /**
         * Each holder gets its horizontal goods strip, 4dp item gap and adapter once here, so
         * binding only swaps that adapter's data.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_self, parent, false)
            val holder = RecyclerHolder(view)
            holder.itemView.rvOrderSelfSale.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            holder.itemView.rvOrderSelfSale.addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(4f)))
            holder.itemView.rvOrderSelfSale.adapter = OrderSelfSaleGoodsAdapter()
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf) {
            holder.itemView.tv_order_price.setMoneyStr("¥"+bean.orderMoney, R.dimen.sp12,true)

            // One goods line is shown as a single photo, title and price; more lines switch to the
            // nested photo strip and the goods count. An empty list skips this block and leaves
            // those views as a reused holder last had them.
            bean.orderGoodsDetails?.let {
                it.size.let {
                    if (it == 0) {
                        return@let
                    }
                    holder.itemView.ivOrderSelfSale.visibility = if (bean.orderGoodsDetails!!.size == 1) View.VISIBLE else View.GONE
                    holder.itemView.tvOrderSaleTitle.visibility = if (bean.orderGoodsDetails!!.size == 1) View.VISIBLE else View.GONE
                    holder.itemView.tv_order_price.visibility = if (bean.orderGoodsDetails!!.size == 1) View.VISIBLE else View.GONE
                    holder.itemView.rvOrderSelfSale.visibility = if (bean.orderGoodsDetails!!.size == 1) View.GONE else View.VISIBLE
                    holder.itemView.goodsNumberLayout.visibility = if (bean.orderGoodsDetails!!.size == 1) View.GONE else View.VISIBLE
                    holder.itemView.tvOrderSaleTitle.text = bean.orderGoodsDetails!![0].goodsName
                    GlideApp.with(this@OrderSelfFm)
                            .loadRound(bean.orderGoodsDetails!![0].goodsPhoto, holder.itemView.ivOrderSelfSale, 5f)
                }
            }
            // Status picks the icon and buttons; listeners are set again on every bind because
            // holders are reused. A status other than "1", "3", "5", "7", "9" or "11" leaves the
            // icon and buttons as they were.
            when(bean.status){
                "1"->{
                    // Status "1": the first button pays again, the second starts cancelling.
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_unpay_icon)
                    holder.itemView.Selfbtn1.visibility = View.VISIBLE
                    holder.itemView.Selfbtn1.text = "立即支付"
                    holder.itemView.Selfbtn2.text = "取消订单"
                    holder.itemView.Selfbtn2.visibility = View.VISIBLE
                    // Cancelling has two steps: store the order id on the dialog, then fetch the
                    // reasons, which bindOrderCancelWhy shows.
                    holder.itemView.Selfbtn2.setMultipleClick{
                        canceWhyDialog?.orderId = bean.id
                        mCancelWhyPresenter.getCancelType("1")
                    }
                    holder.itemView.Selfbtn1.setMultipleClick{
                        // orderRepay's outcome comes back through payResult; a null id throws
                        // here.
                        payPresenter.orderRepay(bean.id!!)
                    }
                }
                "3"->{
                    // Status "3" hides the second button and offers only buying again.
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_paid_icon)
                    holder.itemView.Selfbtn1.visibility = View.VISIBLE
                    holder.itemView.Selfbtn1.text = "再次购买"
                    holder.itemView.Selfbtn2.visibility = View.GONE
                    holder.itemView.Selfbtn1.setMultipleClick{
                        // Buying again checks this order's goods out anew.
                        OrderConfirmUI.startUI(requireActivity(), ArrayList(bean.orderGoodsDetails.orEmpty().map { OrderConfirmUI.SkuOrder(it.goodsSkuId, it.amount!!.toInt()) }))
                    }
                }
                "5"->{
                    // Status "5": the first button confirms receipt behind a dialog, the second
                    // opens the logistics screen for the order.
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_untake_icon)
                    holder.itemView.Selfbtn1.visibility = View.VISIBLE
                    holder.itemView.Selfbtn1.text = "确认收货"
                    holder.itemView.Selfbtn2.text = "查看物流"
                    holder.itemView.Selfbtn2.visibility = View.VISIBLE
                    holder.itemView.Selfbtn2.setMultipleClick{
                        LogisticsUi.start(requireActivity(), bean.id)
                    }
                    holder.itemView.Selfbtn1.setMultipleClick{
                        showShouhuoDialog(bean.id!!)
                    }
                }
                "7"->{
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_finish_icon)
                    holder.itemView.Selfbtn1.visibility = View.VISIBLE
                    holder.itemView.Selfbtn1.text = "再次购买"
                    holder.itemView.Selfbtn2.visibility = View.VISIBLE
                    // evaluateStatus "0" offers to review, any other value to read the reviews;
                    // both open the order's review list.
                    holder.itemView.Selfbtn2.text = if(bean.evaluateStatus == "0") "去评价" else "查看评价"
                    holder.itemView.Selfbtn2.setMultipleClick{
                        EvaluationListUi.start(context, bean.id, "Jx")
                    }
                    holder.itemView.Selfbtn1.setMultipleClick{
                        // Same rebuy as status "3": one SkuOrder per goods line with its amount; a
                        // null amount throws.
                        OrderConfirmUI.startUI(requireActivity(), ArrayList(bean.orderGoodsDetails.orEmpty().map { OrderConfirmUI.SkuOrder(it.goodsSkuId, it.amount!!.toInt()) }))
                    }
                }
                "9"->{
                    // Statuses "9" and "11" differ only in the icon; both hide the first button
                    // and offer deleting only.
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_cance_icon)
                    holder.itemView.Selfbtn1.visibility = View.GONE
                    holder.itemView.Selfbtn2.text = "删除订单"
                    holder.itemView.Selfbtn2.visibility = View.VISIBLE
                    holder.itemView.Selfbtn2.setMultipleClick{
                        showDeleteDialog(bean.id!!)
                    }
                }
                "11"->{
                    holder.itemView.orderIvStatus.setImageResource(R.mipmap.order_close_icon)
                    holder.itemView.Selfbtn1.visibility = View.GONE
                    holder.itemView.Selfbtn2.text = "删除订单"
                    holder.itemView.Selfbtn2.visibility = View.VISIBLE
                    holder.itemView.Selfbtn2.setMultipleClick{
                        showDeleteDialog(bean.id!!)
                    }
                }
            }
            // Finds the last '.' and keeps everything up to and including it as the part passed to
            // setSizeText for 18sp; e.g. "128.50" gives "128.", and a price with no dot gives "".
            // orderMoney must not be null here.
            val goodsPrice = bean.orderMoney!!
            var priceSizeStr = ""
            for (i in goodsPrice.length-1 downTo 0){
                if(goodsPrice[i]=='.'){
                    priceSizeStr = goodsPrice.substring(0,i+1)
                    break
                }
            }
            holder.itemView.tvOrderNumberPrice.setSizeText("¥$goodsPrice",priceSizeStr,R.dimen.sp18)
            // Sets the same price text as at the start of binding, now from the checked non-null
            // value.
            holder.itemView.tv_order_price.setMoneyStr("¥$goodsPrice",R.dimen.sp12,true)
            holder.itemView.setOnClickListener {
                //正常商品点击
                OrderDetailsUi.start(activity, bean.id)
            }
            // Store name and logo can be null; they are passed on as they are.
            holder.itemView.tvSelfStoreName.text = bean.mallMerchant?.name
            GlideApp.with(context as BaseUI)
                .loadAvatar(bean.mallMerchant?.logo, holder.itemView.ivSelfStore)
            holder.itemView.tvOrderNumber.text = "共"+bean.goodsNum+"件"
            // Gives this order's goods to the nested strip built in onCreateViewHolder.
            with( holder.itemView.rvOrderSelfSale.adapter as OrderSelfSaleGoodsAdapter){
                resetNotify(bean.orderGoodsDetails)
            }
            // Touches on the nested strip are passed to the row view and reported as handled, so
            // tapping a goods photo runs the row click and opens order details;
            // requestDisallowInterceptTouchEvent(false) leaves the outer list free to take the
            // gesture for scrolling.
            holder.itemView.rvOrderSelfSale.setOnTouchListener { v, event ->
                //商品列表的触摸交给条目处理
                holder.itemView.parent.requestDisallowInterceptTouchEvent(
                    false)
                holder.itemView.onTouchEvent(event);
                true
            }
        }
    }

    /**
     * One row layout serves all three sub-tabs; the block that runs is picked by the sub-tab
     * selected when the row is bound, which is why tabSaleSelect sets the flags before it reloads.
     */
    internal inner class OrderSelfSaleAdapter : BaseRecyclerAdapter<AfterSale>() {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: AfterSale) {
            // First sub-tab: data comes from the order's goods lines, only the apply button shows,
            // store name and logo are visible, and the status text is hidden further down.
            if (tvSale1.isSelected) {
                holder.itemView.btn1.visibility = View.VISIBLE
                holder.itemView.btn2.visibility = View.GONE
                holder.itemView.btn3.visibility = View.GONE

                holder.itemView.tvOrderSelfRefundType2.visibility = View.GONE
                holder.itemView.tvOrderSelfRefundType1.visibility = View.GONE
                holder.itemView.tvSaleServiceNumber.visibility = View.GONE
                holder.itemView.tvStore.visibility = View.VISIBLE
                holder.itemView.ivStore.visibility = View.VISIBLE


                // Only the first goods line is read; a null list gives an empty title, while an
                // empty list makes get(0) throw.
                holder.itemView.selfSaleTitle.text = bean.orderGoodsDetails?.get(0)?.goodsName?:""
                holder.itemView.tvOrderPrice.text = "¥" + bean.orderGoodsDetails?.get(0)?.price
                holder.itemView.tvSku.text = bean.orderGoodsDetails?.get(0)?.skuName.toString()
                holder.itemView.tvStore.text = bean.mallMerchant?.name.toString()

                GlideApp.with(this@OrderSelfFm)
                        .loadRound(bean.orderGoodsDetails?.get(0)?.goodsPhoto, holder.itemView.orderIvSale, 5f)
                GlideApp.with(this@OrderSelfFm)
                    .loadAvatar(bean.mallMerchant?.logo, holder.itemView.ivStore)
            }
            // Second sub-tab: a live request with edit and cancel buttons, a service number, a
            // refund-or-return tag from type, and status text.
            if (tvSale2.isSelected) {
                holder.itemView.btn1.visibility = View.INVISIBLE
                holder.itemView.btn2.visibility = View.VISIBLE
                holder.itemView.btn3.visibility = View.VISIBLE


                holder.itemView.tvOrderSelfRefundType2.visibility = View.VISIBLE
                holder.itemView.tvSaleServiceNumber.visibility = View.VISIBLE
                holder.itemView.tvStore.visibility = View.GONE
                holder.itemView.ivStore.visibility = View.GONE
                holder.itemView.selfSaleTitle.text = bean.goodsName
                holder.itemView.tvOrderPrice.text = "¥${bean.goodsPrice}"
                holder.itemView.tvSku.text = bean.skuName
                holder.itemView.tvSaleServiceNumber.text = "服务号：${bean.code}"

                GlideApp.with(this@OrderSelfFm)
                        .loadRound(bean.goodsPhoto, holder.itemView.orderIvSale, 5f)

                // type "1" shows the first tag and "2" the second; any other type hides both.
                holder.itemView.tvOrderSelfRefundType1.visibility =
                    if (bean.type == "1") View.VISIBLE else View.GONE
                holder.itemView.tvOrderSelfRefundType2.visibility =
                    if (bean.type == "2") View.VISIBLE else View.GONE

                //1-待审核 2-待邮寄/退款成功 4-已邮寄 5-退款/退货成功 6-服务单关闭 7-已取消
                when (bean.status) {
                    "1" -> {
                        // Status "1" is pending review: the bar shows with btn2 as the edit button
                        // and btn3 as cancel.
                        holder.itemView.selfSaleStatus.setColorText(
                            "待审核",
                            "待审核",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      您的申请已成功提交请耐心等候审核")
                        holder.itemView.btn2.text = "修改申请"
                        holder.itemView.bottomLayout.visibility = View.VISIBLE
                            holder.itemView.btn2.visibility = View.VISIBLE
                            holder.itemView.btn3.visibility = View.VISIBLE
                    }
                    "2" -> {
                        // Status "2" reads by type: for type "1" it is finished and the bar goes
                        // away; otherwise the return was approved and btn2 becomes the send-goods
                        // button.
                        if (bean.type == "1") {
                            holder.itemView.bottomLayout.visibility = View.GONE
                            holder.itemView.selfSaleStatus.setColorText(
                                "退款成功",
                                "退款成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        } else {
                            holder.itemView.selfSaleStatus.setColorText(
                                "待邮寄",
                                "待邮寄",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退货申请已通过，请将商品邮寄给商家")
                            holder.itemView.bottomLayout.visibility = View.VISIBLE
                                holder.itemView.btn2.visibility = View.VISIBLE
                                holder.itemView.btn3.visibility = View.VISIBLE
                                holder.itemView.btn2.text = "去寄件"
                        }
                    }
                    "4" -> {
                        // Status "4" only changes the text and hides the bar.
                        holder.itemView.bottomLayout.visibility = View.GONE
                        holder.itemView.selfSaleStatus.setColorText(
                            "已邮寄",
                            "已邮寄",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      您的退货申请已通过，请将商品邮寄给商家")
                    }
                    "5" -> {
                        // Status "5" finishes either kind; the bar and both buttons are hidden,
                        // and type chooses the text.
                        holder.itemView.bottomLayout.visibility = View.GONE
                        if (bean.type == "1") {
                            holder.itemView.btn2.visibility = View.GONE
                            holder.itemView.btn3.visibility = View.GONE
                            holder.itemView.selfSaleStatus.setColorText(
                                "退款成功",
                                "退款成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        } else {
                            holder.itemView.btn2.visibility = View.GONE
                            holder.itemView.btn3.visibility = View.GONE
                            holder.itemView.selfSaleStatus.setColorText(
                                "退货成功",
                                "退货成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        }
                    }
                    "6" -> {
                        // Statuses "6" and "7" hide the bar; for "7" the text depends on type.
                        holder.itemView.bottomLayout.visibility = View.GONE
                        holder.itemView.selfSaleStatus.setColorText(
                            "服务单关闭",
                            "服务单关闭",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      服务已关闭，感谢您对展客宝的支持")
                    }
                    "7" -> {
                        holder.itemView.bottomLayout.visibility = View.GONE
                        if (bean.type == "1") {
                            holder.itemView.selfSaleStatus.setColorText(
                                "取消退款",
                                "取消退款",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退款申请已取消")
                        } else {
                            holder.itemView.selfSaleStatus.setColorText(
                                "取消退货",
                                "取消退货",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退货申请已取消")
                        }
                    }
                }
                // Type "1" edits the request under REQUESTCODE; any other type edits it under
                // EDITREQUESTCODE, or, once approved ("2"), has the goods sent back.
                holder.itemView.btn2.setOnClickListener {
                    if (bean.type == "1") {
                        SaleRequestUI.start(this@OrderSelfFm, "mall", saleInfo(bean), REQUESTCODE)
                    } else if (bean.status == "2") {
                        UserSendGoodsUI.start(requireContext(), bean.id)
                    } else {
                        SaleRequestUI.start(this@OrderSelfFm, "mall", saleInfo(bean), EDITREQUESTCODE)
                    }
                }
            }
            // Third sub-tab: read-only, with the same fields and status texts as the second but
            // never the bottom bar.
            if (tvSale3.isSelected) {
                holder.itemView.bottomLayout.visibility = View.GONE
                holder.itemView.tvOrderSelfRefundType2.visibility = View.VISIBLE
                holder.itemView.tvSaleServiceNumber.visibility = View.VISIBLE
                holder.itemView.tvStore.visibility = View.GONE
                holder.itemView.ivStore.visibility = View.GONE
                holder.itemView.selfSaleTitle.text = bean.goodsName
                holder.itemView.tvOrderPrice.text = "¥${bean.goodsPrice}"
                holder.itemView.tvSku.text = bean.skuName
                holder.itemView.tvSaleServiceNumber.text = "服务号：${bean.code}"

                GlideApp.with(this@OrderSelfFm)
                        .loadRound(bean.goodsPhoto, holder.itemView.orderIvSale, 5f)
                holder.itemView.tvOrderSelfRefundType1.visibility =
                    if (bean.type == "1") View.VISIBLE else View.GONE
                holder.itemView.tvOrderSelfRefundType2.visibility =
                    if (bean.type == "2") View.VISIBLE else View.GONE
                //1-待审核 2-待邮寄/退款成功 4-已邮寄 5-退款/退货成功 6-服务单关闭 7-已取消
                when (bean.status) {
                    "1" -> {
                        holder.itemView.selfSaleStatus.setColorText(
                            "待审核",
                            "待审核",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      您的申请已成功提交请耐心等候审核")
                    }
                    "2" -> {
                        if (bean.type == "1") {
                            holder.itemView.selfSaleStatus.setColorText(
                                "退款成功",
                                "退款成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        } else {
                            holder.itemView.selfSaleStatus.setColorText(
                                "待邮寄",
                                "待邮寄",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退货申请已通过，请将商品邮寄给商家")
                        }
                    }
                    "5" -> {
                        if (bean.type == "1") {
                            holder.itemView.selfSaleStatus.setColorText(
                                "退款成功",
                                "退款成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        } else {
                            holder.itemView.selfSaleStatus.setColorText(
                                "退货成功",
                                "退货成功",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      服务已完成，感谢您对展客宝的支持")
                        }
                    }
                    "7" -> {
                        if (bean.type == "1") {
                            holder.itemView.selfSaleStatus.setColorText(
                                "取消退款",
                                "取消退款",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退款申请已取消")
                        } else {
                            holder.itemView.selfSaleStatus.setColorText(
                                "取消退货",
                                "取消退货",
                                ContextCompat.getColor(context!!, R.color.c_333333)
                            )
                                .append("      您的退货申请已取消")
                        }
                    }
                    "4" -> {
                        holder.itemView.selfSaleStatus.setColorText(
                            "已邮寄",
                            "已邮寄",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      您的退货申请已通过，请将商品邮寄给商家")
                    }
                    "6" -> {
                        holder.itemView.selfSaleStatus.setColorText(
                            "服务单关闭",
                            "服务单关闭",
                            ContextCompat.getColor(context!!, R.color.c_333333)
                        )
                            .append("      服务已关闭，感谢您对展客宝的支持")
                    }
                }
            }
            // btn3 acts only while the request is pending; the result arrives in cancleSuccess.
            // This listener and those below are set whatever sub-tab is selected.
            holder.itemView.btn3.setOnClickListener {
                if (bean.status == "1") mSalePresenter.cancleAfterSaleRefund(bean.id)
            }
            // The details screen uses REQUESTCODE, so an OK return reloads the first sub-tab.
            holder.itemView.setOnClickListener {
                //查看退款详情
                AfterSaleDetailsUI.startUI(this@OrderSelfFm, bean, REQUESTCODE)
            }
            // Status text shows on the second and third sub-tabs only.
            holder.itemView.selfSaleStatus.visibility =
                if (tvSale1.isSelected) View.GONE else View.VISIBLE
            // Asks for an after-sale service of the row's goods line.
            holder.itemView.btn1.setOnClickListener {
                // Uses REQUESTCODE, so a submitted request sends the list back to the first
                // sub-tab on return.
                SaleRequestUI.start(this@OrderSelfFm, "mall", saleInfo(bean), REQUESTCODE)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_self_sale, parent, false)
            return RecyclerHolder(view)
        }
    }

    /**
     * Photo-only adapter for the horizontal goods strip inside an order row; one instance per row
     * holder, refilled on each bind.
     */
    private inner class OrderSelfSaleGoodsAdapter : BaseRecyclerAdapter<OrderSelf.Goods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_sale_goods, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf.Goods) {
            GlideApp.with(this@OrderSelfFm)
                    .loadRound(bean.goodsPhoto, holder.itemView.ivOrderSaleGoods, 5f)
        }
    }

    override fun bindExpressUrl(expressUrl: ExpressUrl?) {

    }
}

/** The after-sale form's start: a goods line to ask for, or ([AfterSale.id]) a request to edit. */
internal fun saleInfo(bean: AfterSale) = bean.orderGoodsDetails?.firstOrNull().let { goods ->
    SaleInfo(saleId = bean.id, orderId = bean.orderId, goodsId = goods?.goodsId, goodsSkuId = goods?.goodsSkuId,
        goodsName = goods?.goodsName ?: bean.goodsName, goodsSkuName = goods?.skuName ?: bean.skuName,
        goodsPrice = goods?.price ?: bean.goodsPrice, goodsNum = bean.goodsNum ?: bean.goodsAmount, goodsPhoto = goods?.goodsPhoto ?: bean.goodsPhoto)
}
