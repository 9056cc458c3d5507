/*
 * Shows the user's community orders as a paged list split into five tabs, with an after-sale list
 * under the fifth. The first four tabs load orders through OrderCommunityPresenter into pullView,
 * filtered by a status code. The fifth tab reveals three sub-tabs that load after-sale records
 * through OrderSelfSalePresenter into pullViewSale. Which tab and sub-tab are chosen is kept only
 * in the views' isSelected flags, which the load calls and both adapters read back. Row buttons
 * call the other presenters, and their success callbacks, pay results, EventBus order-change
 * events and activity results all reload page 1 of the list they affect.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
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
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.showToast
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
import com.talsanor.zhankebao.contract.OrderCommunityContract
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.contract.OrderSelfSaleContract
import com.talsanor.zhankebao.dialog.CanceWhyDialog
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.presenter.CancleAfterSalePresenter
import com.talsanor.zhankebao.presenter.OrderCancelWhyPresenter
import com.talsanor.zhankebao.presenter.OrderCommunityPresenter
import com.talsanor.zhankebao.presenter.OrderMenuPresenter
import com.talsanor.zhankebao.presenter.OrderSelfSalePresenter
import com.pay.PayEvent
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.contract.PayModeContract
import com.selnotro.zhankebao.mvp.presenter.PayModePresenter
import com.selnotro.zhankebao.ui.activity.PaySuccessUI
import com.talsanor.zhankebao.ui.CommunityOrderDetailsUi
import com.talsanor.zhankebao.ui.EvaluationListUi
import com.talsanor.zhankebao.ui.LogisticsUi
import com.talsanor.zhankebao.ui.OrderDetailsUi
import com.talsanor.zhankebao.ui.SaleRequestUI
import com.talsanor.zhankebao.ui.UserSendGoodsUI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements six presenter view contracts, so one fragment receives every callback for order
 * loading, after-sale loading, cancel reasons, order actions, payment and after-sale cancelling.
 */
class OrderCommunityFm : BaseFm(), OrderCommunityContract.View, OrderSelfSaleContract.View, OrderCancelWhyContract.View, OrderMenuContract.View, PayModeContract.View, CancleAfterSaleContract.View {

    /**
     * The presenters are created lazily on first access, and initViews attaches each one to this
     * fragment before any load is started.
     */
    private val mPresenter by lazy { OrderCommunityPresenter() }
    private val mSalePresenter by lazy { OrderSelfSalePresenter() }
    private val mCanceWhyPresenter by lazy { OrderCancelWhyPresenter() }
    private val mCancePresenter by lazy { OrderMenuPresenter() }
    private val payPresenter by lazy { PayModePresenter() }
    private val cancleAfterSalePresenter by lazy { CancleAfterSalePresenter() }
    /**
     * Assigned in initViews; touching either adapter before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: OrderSelfAdapter
    private lateinit var saleAdapter: OrderSelfSaleAdapter
    override val layout = R.layout.fm_order_self
    private var isInt = false
    /**
     * Read once in initViews to pick the starting tab, so setTabSelect must be called before the
     * views are set up; a value outside 0..4 matches no branch there, leaving every tab unselected
     * and nothing loaded.
     */
    private var seleectIndex = 0
    private var isSelector = false
    /**
     * Returns this so it can be chained when the fragment is built; it only stores the flag.
     */
    fun isSelector(isSelector: Boolean): BaseFm {
        this.isSelector = isSelector
        return this
    }

    /**
     * Returns this for chaining. For example, setTabSelect(2) makes initViews call tabSelect(2,
     * tv_3), which loads status "5".
     */
    fun setTabSelect(index: Int): OrderCommunityFm {
        seleectIndex = index
        return this
    }

    /**
     * The presenters are attached first because the tabSelect call further down already starts a
     * load whose callbacks need an attached view.
     */
    override fun initViews() {
        mPresenter.attachView(this)
        mSalePresenter.attachView(this)
        mCanceWhyPresenter.attachView(this)
        mCancePresenter.attachView(this)
        payPresenter.attachView(this)
        cancleAfterSalePresenter.attachView(this)
        // The after-sale sub-tab bar stays hidden until tab 4 is chosen in tabSelect.
        requireView().findViewById<ConstraintLayout>(R.id.sale_ll).visibility=View.GONE
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        // Paging passes the library's isRefresh and nextPage straight through, with the current
        // status from getOrderStatus. The second flag is false here, while tab changes and action
        // callbacks pass true.
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullListener { isRefresh, nextPage ->
            mPresenter.loadOrderSelf(isRefresh, false, nextPage, getOrderStatus())
        }
        val emptyView = LayoutInflater.from(context).inflate(
            com.base.library.R.layout.layout_empty,
            requireView().findViewById<PullRecyclerView>(R.id.pullView), false
        ).findViewById<TextView>(com.tencent.qcloud.tim.uikit.R.id.tvMessage)
        emptyView.text = "暂无内容"
        adapter = OrderSelfAdapter()
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)



        // Same setup as the order list, but for the after-sale list, which is filtered by the
        // selected sub-tab index and the fixed "cmty" tag.
        requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).swipeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).setPullEnable(true, true)
        requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).setPullListener { isRefresh, nextPage ->
            mSalePresenter.loadOrderSelfSale(isRefresh, false, nextPage,getTvSalePosition(),"cmty")
        }
        saleAdapter = OrderSelfSaleAdapter()
        requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).setAdapter(saleAdapter)



        // Passing the clicked view lets tabSelect enlarge its text after the reset to sp14.
        requireView().findViewById<TextView>(R.id.tv_1).setOnClickListener { tabSelect(0, it) }
        requireView().findViewById<TextView>(R.id.tv_2).setOnClickListener { tabSelect(1, it) }
        requireView().findViewById<TextView>(R.id.tv_3).setOnClickListener { tabSelect(2, it) }
        requireView().findViewById<TextView>(R.id.tv_4).setOnClickListener { tabSelect(3, it) }
        requireView().findViewById<TextView>(R.id.tv_5).setOnClickListener { tabSelect(4, it) }
        // Picks the starting tab from seleectIndex and passes its TextView, so the first tab shown
        // also gets the larger text.
        when (seleectIndex) {
            0 -> {
                tabSelect(0, requireView().findViewById<TextView>(R.id.tv_1))
            }
            1 -> {
                tabSelect(1, requireView().findViewById<TextView>(R.id.tv_2))
            }
            2 -> {
                tabSelect(2, requireView().findViewById<TextView>(R.id.tv_3))
            }
            3 -> {
                tabSelect(3, requireView().findViewById<TextView>(R.id.tv_4))
            }

            4 -> {
                tabSelect(4, requireView().findViewById<TextView>(R.id.tv_5))
            }

        }
        // Each sub-tab click reselects and reloads the after-sale list from page 1.
        requireView().findViewById<TextView>(R.id.tvSale1).setOnClickListener { tabSaleSelect(0) }
        requireView().findViewById<TextView>(R.id.tvSale2).setOnClickListener { tabSaleSelect(1) }
        requireView().findViewById<TextView>(R.id.tvSale3).setOnClickListener { tabSaleSelect(2) }
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice without an unregister in between.
        EventBus.getDefault().register(this)
    }
    /**
     * Maps the selected sub-tab to 0, 1 or 2. Anything not matching the first two, including no
     * selection at all, counts as 2.
     */
    fun getTvSalePosition() = when {
        requireView().findViewById<TextView>(R.id.tvSale1).isSelected -> 0
        requireView().findViewById<TextView>(R.id.tvSale2).isSelected -> 1
        else -> 2
    }
    /**
     * Selects one of the five tabs and reloads the matching list. Every tab is first reset to sp14
     * text with its underline hidden, then only the selected one gets the visible underline. If v
     * is given, its text is then raised to sp18.
     */
    fun tabSelect(position: Int, v: View?=null) {
        // Local helper so all five tabs are reset the same way; because each one is reset to sp14,
        // the sp18 size from an earlier click does not stick to a tab that is no longer chosen.
        fun setTabState(tv: TextView, view: View, selected: Boolean) {
            tv.isSelected = selected
            view.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.base.library.R.dimen.sp14).toFloat())
        }

        setTabState(requireView().findViewById(R.id.tv_1), requireView().findViewById(R.id.view_1), position == 0)
        setTabState(requireView().findViewById(R.id.tv_2), requireView().findViewById(R.id.view_2), position == 1)
        setTabState(requireView().findViewById(R.id.tv_3), requireView().findViewById(R.id.view_3), position == 2)
        setTabState(requireView().findViewById(R.id.tv_4), requireView().findViewById(R.id.view_4), position == 3)
        setTabState(requireView().findViewById(R.id.tv_5), requireView().findViewById(R.id.view_5), position == 4)

        // Tab 4 does not load orders; it shows the sub-tab bar and resets to sub-tab 0, which
        // loads the after-sale list. Every other tab hides that bar and reloads orders from page
        // 1.
        if (position==4){
            requireView().findViewById<ConstraintLayout>(R.id.sale_ll).visibility=View.VISIBLE
            tabSaleSelect(0)
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.sale_ll).visibility=View.GONE
            mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
        }
        if (v != null)
            (v as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.base.library.R.dimen.sp18).toFloat())
    }

    /**
     * Turns the selected tab into the status filter: tv_1 gives null, tv_2 gives "1", tv_3 gives
     * "5", and any other state, including tv_4 or tv_5, gives "7".
     */
    fun getOrderStatus()=
        when {
            requireView().findViewById<TextView>(R.id.tv_1).isSelected -> null
            requireView().findViewById<TextView>(R.id.tv_2).isSelected -> "1"
            requireView().findViewById<TextView>(R.id.tv_3).isSelected ->"5"
            else -> "7"
        }

    /**
     * The three flags are set before getTvSalePosition is read, so the load uses the new sub-tab.
     * For example, tabSaleSelect(1) selects tvSale2 and requests page 1 with position 1.
     */
    fun tabSaleSelect(position: Int) {
        requireView().findViewById<TextView>(R.id.tvSale1).isSelected = position == 0
        requireView().findViewById<TextView>(R.id.tvSale2).isSelected = position == 1
        requireView().findViewById<TextView>(R.id.tvSale3).isSelected = position == 2
        mSalePresenter.loadOrderSelfSale(true, true, 1,getTvSalePosition(),"cmty")
    }

    //------------------------------------------------收货
    private fun showShouhuoDialog(orderId: String) {
        // The presenter call runs only from the dialog's confirm callback. context is cast to
        // BaseUI, so the host activity must be one.
        HintDialog(context as BaseUI) {
            mCancePresenter.orderFinish(orderId)
        }.setTitle("确认收货")
            .setMsg("请问是否已经收到商品")
            .show()
    }


    ///----------------------------订单请求结果
    override fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?) {
        // A refresh replaces the rows and scrolls to the top, while a later page is appended
        // without moving the scroll.
        if (isRefresh)
            adapter.resetNotify(commodities)
        else
            adapter.addNotify(commodities)
        if (isRefresh)
            requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.scrollToPosition(0)
    }

    private var canceWhyDialog : CanceWhyDialog?=null

    override fun bindOrderCancelWhy(canceTypeList: MutableList<CancelType>) {
        // The dialog is built by the status "1" cancel button just before it requests the reasons,
        // so the reasons fill the most recently built dialog. While no dialog has been built yet,
        // the safe call skips showing anything.
        canceWhyDialog?.setTitle("取消订单")?.show(canceTypeList)
    }

    /**
     * Reloads the order list from page 1 with the current status filter, so the cancelled row
     * shows its new state.
     */
    override fun orderCancelSuccess(msg: String?) {
        context.showToast(msg)
        mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
    }

    /**
     * The toast uses a fixed text rather than msg.
     */
    override fun orderDeleteSuccess(msg: String?) {
        context.showToast("删除订单成功")
        mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
    }

    /**
     * Refreshes the after-sale list under the sub-tab that is currently selected.
     */
    override fun cancleSuccess(msg: String) {
        context.showToast(msg)
        mSalePresenter.loadOrderSelfSale(true, true, 1,getTvSalePosition(),"cmty")
    }

    /**
     * Reloads the order list from page 1 with the current status filter after receipt is
     * confirmed.
     */
    override fun orderFinishSuccess() {
        context.showToast("确认收货成功")
        mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
    }

    /**
     * Same refresh-or-append rule as bindOrderSelf, applied to the after-sale list.
     */
    override fun bindOrderSelfSale(isRefresh: Boolean,commodities: MutableList<AfterSale>) {
        if (isRefresh)
            saleAdapter.resetNotify(commodities)
        else
            saleAdapter.addNotify(commodities)
        if (isRefresh)
            requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).swipeRecyclerView.scrollToPosition(0)
    }

    override fun bindExpressUrl(expressUrl: ExpressUrl?) {
    }

    /**
     * Ends the pull state of the after-sale list: on success it is told whether more pages exist,
     * and on failure it is told whether the failed load was a refresh.
     */
    override fun orderSelfSalePullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        if (success)
            requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).loadFinish(isRefresh, moreEnable)
        else
            requireView().findViewById<PullRecyclerView>(R.id.pullViewSale).loadError(isRefresh)
    }

    /**
     * Same as orderSelfSalePullResult, but for the order list.
     */
    override fun orderCommunityPullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        if (success)
            requireView().findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, moreEnable)
        else
            requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A resultCode of 0 opens the success screen and reloads page 1 of orders. Any other code only
     * shows payEvent.message.
     */
    override fun payResult(payEvent: PayEvent, order: OrderCreateData) {
        if (payEvent.resultCode == 0) {
            PaySuccessUI.startUI(context as BaseUI, order)
            // The false argument is passed before the reload, the same pairing orderChangeEvent
            // uses.
            requireView().findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(false)
            mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
        } else {
            context.showToast(payEvent.message)
        }
    }

    ///--------------------------订单改变
    @Subscribe
    fun orderChangeEvent(orderChangeEvent: OrderChangeEvent) {
        // Only events for the YouSe role trigger a reload. Since no thread mode is given, this
        // handler runs on whichever thread posted the event.
        if (orderChangeEvent.orderRoleEnum == OrderRoleEnum.YouSe) {
            requireView().findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(false)
            mPresenter.loadOrderSelf(true, true, 1,getOrderStatus())
        }
    }

    /**
     * How each row is drawn depends on which sub-tab is selected when it is bound, not on the bean
     * alone. This works because every sub-tab change reloads the whole list through resetNotify.
     */
    inner class OrderSelfSaleAdapter : BaseRecyclerAdapter<AfterSale>() {

        override fun onBindViewHolder(holder: RecyclerHolder, bean: AfterSale) {
            // Sub-tab 0 rows take name, price and photo from the first entry of orderGoodsDetails,
            // the count from goodsNum and the store from mallMerchant, and show only btn1.
            if (requireView().findViewById<TextView>(R.id.tvSale1).isSelected){
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.btn2).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.btn3).visibility=View.GONE
                holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType2).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType1).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvSaleServiceNumber).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvStore).visibility=View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivStore).visibility=View.VISIBLE

                holder.itemView.findViewById<TextView>(R.id.selfSaleTitle).text = bean.orderGoodsDetails?.get(0)?.goodsName
                holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "￥${bean.orderGoodsDetails?.get(0)?.price}"
                holder.itemView.findViewById<TextView>(R.id.tvSku).text = "数量：${bean.goodsNum}"
                holder.itemView.findViewById<TextView>(R.id.tvStore).text = "${bean.mallMerchant?.name}"
                GlideApp.with(this@OrderCommunityFm).loadRound(bean.orderGoodsDetails?.get(0)?.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
                GlideApp.with(this@OrderCommunityFm).loadAvatar(bean.mallMerchant?.logo,holder.itemView.findViewById<ImageView>(R.id.ivStore))
            }
            // Sub-tab 1 rows use the bean's own goods fields and the service code. btn2's text is
            // reset on every bind, so a recycled row does not keep the text set by a status "2"
            // return.
            if (requireView().findViewById<TextView>(R.id.tvSale2).isSelected){
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility=View.INVISIBLE
                holder.itemView.findViewById<TextView>(R.id.btn2).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.btn2).text = "修改申请"
                holder.itemView.findViewById<TextView>(R.id.btn3).visibility=View.VISIBLE
                holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType2).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvSaleServiceNumber).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvStore).visibility=View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivStore).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.selfSaleTitle).text = bean.goodsName
                holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "￥${bean.goodsPrice}"
                holder.itemView.findViewById<TextView>(R.id.tvSku).text = "数量：${bean.goodsAmount}"
                holder.itemView.findViewById<TextView>(R.id.tvSaleServiceNumber).text = "服务号：${bean.code}"
                GlideApp.with(this@OrderCommunityFm).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType1).visibility=if (bean.type=="1") View.VISIBLE else View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType2).visibility=if (bean.type=="2") View.VISIBLE else View.GONE
                // Sub-tab 1 gives status text to its statuses "1", "2" and "4".
                when(bean.status){
                    "1"->{
                        holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("待审核","待审核",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的申请已成功提交请耐心等候审核")
                    }
                    "2"->{
                        if (bean.type=="1")
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("退款成功","退款成功",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        else{
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("待邮寄","待邮寄",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退货申请已通过，请将商品邮寄给商家")
                            holder.itemView.findViewById<TextView>(R.id.btn2).text = "去寄件"
                        }

                    }
                    "4"->{
                        holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("已邮寄","已邮寄",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退货申请已通过，请将商品邮寄给商家")
                    }
                }


            }
            // Sub-tab 2 rows hide the whole button area and cover the most statuses: "1", "2",
            // "4", "5", "6" and "7".
            if (requireView().findViewById<TextView>(R.id.tvSale3).isSelected){
                holder.itemView.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType2).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvSaleServiceNumber).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvStore).visibility=View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivStore).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.selfSaleTitle).text = bean.goodsName
                holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "￥${bean.goodsPrice}"
                holder.itemView.findViewById<TextView>(R.id.tvSku).text = "数量：${bean.goodsAmount}"
                holder.itemView.findViewById<TextView>(R.id.tvSaleServiceNumber).text = "服务号：${bean.code}"
                GlideApp.with(this@OrderCommunityFm).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType1).visibility=if (bean.type=="1") View.VISIBLE else View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvOrderSelfRefundType2).visibility=if (bean.type=="2") View.VISIBLE else View.GONE
                when(bean.status){

                    "5"->{
                        if (bean.type=="1")
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("退款成功","退款成功",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        else
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("退货成功","退货成功",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                    }
                    "1"->{
                        holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("待审核","待审核",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的申请已成功提交请耐心等候审核")
                    }
                    "2"->{
                        if (bean.type=="1")
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("退款成功","退款成功",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      服务已完成，感谢您对展客宝的支持")
                        else{
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("待邮寄","待邮寄",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退货申请已通过，请将商品邮寄给商家")
                            holder.itemView.findViewById<TextView>(R.id.btn2).text = "去寄件"
                        }

                    }
                    "4"->{
                        holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("已邮寄","已邮寄",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退货申请已通过，请将商品邮寄给商家")

                    }

                    "6"->{
                        holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("服务单关闭","服务单关闭",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      服务已关闭，感谢您对展客宝的支持")
                    }
                    "7"->{
                        if (bean.type=="1")
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("取消退款","取消退款",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退款申请已取消")
                        else
                            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).setColorText("取消退货","取消退货",ContextCompat.getColor(context!!, com.base.library.R.color.c_333333)).append("      您的退货申请已取消")
                    }
                }

            }
            // Cancelling is sent only for status "1"; for any other status the click does nothing.
            holder.itemView.findViewById<TextView>(R.id.btn3).setOnClickListener {
                if (bean.status=="1"){
                    mSalePresenter.cancleAfterSaleRefund(bean.id)
                }
            }
            // For type "1", style "5" opens CostInvoiceUI and other styles reopen the request
            // form, both with EDITREQUESTCODE. For other types, only status "2" opens the
            // send-goods screen. A null context ends the listener without opening anything.
            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                if (bean.type=="1"){
                    if (bean.style=="5"){
                        CostInvoiceUI.startUI(context?:return@setOnClickListener,afterSale = bean,EDITREQUESTCODE)
                    }else{
                        SaleRequestUI.start(this@OrderCommunityFm, "cmty", saleInfo(bean), EDITREQUESTCODE)
                    }
                }
                else{
                    when(bean.status){
                        "2"->{
                            UserSendGoodsUI.start(context?:return@setOnClickListener, bean.id)
                        }
                    }
                }
            }
            // Opens the detail screen with REQUESTCODE, so a RESULT_OK from it reloads sub-tab 0
            // in onActivityResult.
            holder.itemView.setOnClickListener {
                AfterSaleDetailsUI.startUI(this@OrderCommunityFm, bean, REQUESTCODE)
            }
            // The status line is hidden on sub-tab 0 and shown on the other two.
            holder.itemView.findViewById<TextView>(R.id.selfSaleStatus).visibility=if (requireView().findViewById<TextView>(R.id.tvSale1).isSelected) View.GONE else View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.btn1).setOnClickListener {
                // Opens a new after-sale request for the row's goods line.
                SaleRequestUI.start(this@OrderCommunityFm, "cmty", saleInfo(bean), REQUESTCODE)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_community_sale, parent, false))
        }
    }

    /**
     * Request code for new requests and detail screens; onActivityResult answers it by clicking
     * tvSale1.
     */
    val REQUESTCODE=140
    /**
     * Request code for edits; onActivityResult answers it by clicking tvSale2.
     */
    val EDITREQUESTCODE=141

    /**
     * Binds one order row. The status chooses the icon and the labels and actions of Selfbtn1 and
     * Selfbtn2, and goodsLen chooses between a single-goods layout and a horizontal strip of goods
     * photos.
     */
    inner class OrderSelfAdapter : BaseRecyclerAdapter<OrderSelf>() {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf) {
            // The "¥" prefix is handed to setSizeText together with sp12.
            holder.itemView.findViewById<TextView>(R.id.tv_order_price).setSizeText("¥${bean.orderMoney}", "¥", com.base.library.R.dimen.sp12)
            when (bean.status) {
                "7" -> {
                    // Status "7": btn2 reads as evaluate when evaluateStatus is "0" and as view
                    // evaluation otherwise, and both open the same evaluation list.
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_finish_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "再次购买"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = if (bean.evaluateStatus == "0") "去评价" else "查看评价"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setOnClickListener { EvaluationListUi.start(context, bean.id, "YouSe") }
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).setMultipleClick {
                        AftermarketListUI.startUI(context ?: return@setMultipleClick)
                    }

                }

                "5" -> {
                    // Status "5": btn2 opens logistics but is hidden when expressType equals the
                    // one value compared here, while btn1 asks for confirmation of receipt.
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_untake_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "确认收货"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "查看物流"
                    if (bean.expressType == "当面交易") {
                        holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setOnClickListener {
                        LogisticsUi.start(requireContext(), bean.id)
                    }
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).setMultipleClick {
                        showShouhuoDialog(bean.id)
                    }

                }
                "3" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_paid_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "再次购买"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "确认收货"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).setMultipleClick { }
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setMultipleClick { showShouhuoDialog(bean.id) }
                }
                "1" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_unpay_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).text = "去付款"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "取消订单"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setMultipleClick {
                        // A new dialog is stored in the field before the reasons are requested,
                        // because bindOrderCancelWhy shows whatever dialog the field holds. The
                        // reason picked in the dialog is sent with the order id.
                        canceWhyDialog=CanceWhyDialog(requireContext()) {
                            mCancePresenter.orderCancel(bean.id,it)
                        }
                        mPresenter.loadOrderCancelWhy()
                    }
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).setMultipleClick {
                        // Only orderId is filled in on the OrderCreateData; the outcome comes back
                        // through payResult.
                        payPresenter.showPayModeDialog(requireActivity(), "GoodsPay", OrderCreateData().apply { orderId = bean.id })
                    }
                }
                "9" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_cance_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "删除订单"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setMultipleClick {
                        // Deleting runs only after the dialog is confirmed; orderDeleteSuccess
                        // then reloads the list.
                        HintDialog(context as BaseUI) {
                            mPresenter.deleteOrderSelf(bean.id)
                        }.setTitle("删除订单")
                            .setMsg("请问是否删除此订单")
                            .show()
                    }
                }
                "11" -> {
                    holder.itemView.findViewById<ImageView>(R.id.orderIvStatus).setImageResource(R.mipmap.order_close_icon)
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn1).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).text = "删除订单"
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.Selfbtn2).setMultipleClick {
                        HintDialog(context as BaseUI) {
                            mPresenter.deleteOrderSelf(bean.id)
                        }.setTitle("删除订单")
                            .setMsg("请问是否删除此订单")
                            .show()
                    }
                }
            }
            // goodsLen "1" shows price, photo and title for the single item. Any other value shows
            // the goods strip and the count-and-total block instead.
            holder.itemView.findViewById<TextView>(R.id.tv_order_price).visibility = if (bean.goodsLen == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivOrderSelfSale).visibility = if (bean.goodsLen == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvOrderSaleTitle).visibility = if (bean.goodsLen == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).visibility = if (bean.goodsLen == "1") View.GONE else View.VISIBLE
            holder.itemView.findViewById<ConstraintLayout>(R.id.goodsNumberLayout).visibility = if (bean.goodsLen != "1") View.VISIBLE else View.GONE
            // orderMoney must be non-null here, because the !! throws otherwise.
            val orderMoney = bean.orderMoney!!
            // The part of the amount up to and including the last dot is handed to setSizeText
            // with sp18. For example, "12.50" gives "12.", and "12" with no dot gives "".
            val unit = if (orderMoney.contains('.')) orderMoney.substring(0, orderMoney.lastIndexOf('.') + 1) else ""
            holder.itemView.findViewById<TextView>(R.id.tvOrderNumberPrice).apply {
                setSizeText("￥${orderMoney}", unit, com.base.library.R.dimen.sp18)
            }

            holder.itemView.setOnClickListener {
                // orderSource "1" opens the mall's detail screen, anything else the community's.
                if (bean.orderSource=="1") OrderDetailsUi.start(context, bean.id) else CommunityOrderDetailsUi.start(context, bean.id)
            }
            // The cast relies on onCreateViewHolder having given every row's goods strip its own
            // OrderSelfSaleGoodsAdapter.
            val adapter = holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).adapter as OrderSelfSaleGoodsAdapter
            adapter.resetNotify(bean.orderGoodsDetails)
            holder.itemView.findViewById<TextView>(R.id.tvOrderNumber).text = "共${bean.goodsNum}件"
            holder.itemView.findViewById<TextView>(R.id.tvTag).text = bean.mallMerchant?.name
            // touches on the goods list are passed to the item so it stays clickable
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).setOnTouchListener { _, event -> holder.itemView.onTouchEvent(event) }
            // The merchant logo is loaded with the host activity as Glide's owner, while the other
            // adapters use the fragment.
            GlideApp.with(context as BaseUI).loadAvatar(bean.mallMerchant?.logo, holder.itemView.findViewById(R.id.ivOrderCommunity))
            // The first goods photo and name are filled only when the goods list is present and
            // not empty.
            if (bean.orderGoodsDetails != null && bean.orderGoodsDetails?.size != 0) {
                GlideApp.with(context as BaseUI).loadRound(bean.orderGoodsDetails!![0].goodsPhoto, holder.itemView.findViewById(R.id.ivOrderSelfSale), 5f)
                holder.itemView.findViewById<TextView>(R.id.tvOrderSaleTitle).text = bean.orderGoodsDetails!![0].goodsName
            }

        }

        /**
         * The goods strip is given its layout manager, spacing and adapter once per holder, so
         * rebinding a row never stacks another decoration.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_community, parent, false))
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(4f)))
            holder.itemView.findViewById<RecyclerView>(R.id.rvOrderSelfSale).adapter = OrderSelfSaleGoodsAdapter()
            return holder
        }
    }

    /**
     * Shows one rounded photo per goods entry in an order row's horizontal strip; its data is
     * replaced by resetNotify on each parent bind.
     */
    private inner class OrderSelfSaleGoodsAdapter : BaseRecyclerAdapter<OrderSelf.Goods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_sale_goods, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf.Goods) {
            GlideApp.with(this@OrderCommunityFm).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.ivOrderSaleGoods), 5f)
        }
    }

    /**
     * Only RESULT_OK reloads anything. callOnClick runs the sub-tab listener set in initViews: 140
     * reloads sub-tab 0 and 141 reloads sub-tab 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK){
            if (requestCode==REQUESTCODE){
                requireView().findViewById<TextView>(R.id.tvSale1).callOnClick()
            }else if (requestCode==EDITREQUESTCODE){
                requireView().findViewById<TextView>(R.id.tvSale2).callOnClick()
            }
        }
    }



}
