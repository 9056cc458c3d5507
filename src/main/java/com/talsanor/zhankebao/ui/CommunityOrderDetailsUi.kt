/*
 * Shows one community order's details and the actions its status allows, loading the order by the
 * id passed through start. onCreate attaches four presenters, then requests the order. The details
 * presenter answers through bindOrderDetails or showError. bindOrderDetails fills the page and,
 * per status, wires btnBuy, btn1 and btn2 to pay, cancel, confirm receipt, delete, after-sale or
 * buy again. Each of those actions reports back through one of the View callbacks, and most of
 * them reload the order with the same id so the page redraws. A scroll listener fades the title
 * bar in as the content moves under it.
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
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.copyText
import com.base.library.expansion.setMoneyStr
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.contract.OrderCancelWhyContract
import com.talsanor.zhankebao.contract.OrderDetailsCommunityContract
import com.talsanor.zhankebao.contract.OrderMenuContract
import com.talsanor.zhankebao.dialog.CanceWhyDialog
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.presenter.OrderCancelWhyPresenter
import com.talsanor.zhankebao.presenter.OrderDetailsCommunityPresenter
import com.talsanor.zhankebao.presenter.OrderMenuPresenter
import com.pay.PayEvent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.http.HttpClient
import com.selnotro.zhankebao.mvp.contract.PayModeContract
import com.selnotro.zhankebao.mvp.presenter.PayModePresenter
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.PaySuccessUI
import com.selnotro.zhankebao.utils.IMUtil

import kotlinx.android.synthetic.main.item_order_self_goods.view.*
import kotlinx.android.synthetic.main.ui_commmunity_order_details.*

class CommunityOrderDetailsUi : FullUI(), OrderDetailsCommunityContract.View,
    OrderMenuContract.View,
    OrderCancelWhyContract.View, PayModeContract.View {
    // Assigned in onCreate before the first load, so bindOrderDetails can always use it.
    private lateinit var goodsAdapter: OrderGoodsAdapter
    // Both dialogs are built on first use and then reused on later clicks.
    private var hintDialog: HintDialog? = null
    private var deleteDialog: HintDialog? = null
    // The order id from the "ID" extra, used for every reload, for cancelling and for paying.
    private var id: String? = null
    // Sent with each AfterSaleUi start and matched in onActivityResult to decide on a reload.
    private val REQUESTCODE = 120
    // The presenters are created lazily but all are attached in onCreate before any request is
    // made.
    private val mPresenter: OrderDetailsCommunityPresenter by lazy { OrderDetailsCommunityPresenter() }
    private val mOrderMenuPresenter: OrderMenuPresenter by lazy { OrderMenuPresenter() }
    private val mCancelWhyPresenter: OrderCancelWhyPresenter by lazy { OrderCancelWhyPresenter() }
    private val payPresenter: PayModePresenter by lazy { PayModePresenter() }

    companion object {
        /**
         * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
         * such as an application or service; with a null context the intent is built but nothing
         * starts.
         */
        fun start(context: Context?, orderId: String?) {
            val intent = Intent(context, CommunityOrderDetailsUi::class.java)
            intent.putExtra("ID", orderId)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the load at the end of onCreate, which depends on it.
        id = intent.getStringExtra("ID")
        setContentView(R.layout.ui_commmunity_order_details)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        // Attached before loadOrderDetails is called, so the first response already has a view to
        // call back.
        mPresenter.attachView(this)
        mOrderMenuPresenter.attachView(this)
        mCancelWhyPresenter.attachView(this)
        payPresenter.attachView(this)
        // Keeps the bottom action bar visible only while real content is shown, never over
        // loading, error or no-network states.
        statusView.setOnViewStatusChangeListener { _, newStatus ->
            // 0: content status
            if (newStatus != MultipleStatusView.STATUS_CONTENT) {
                blockMenuButton.visibility = View.GONE
            } else {
                blockMenuButton.visibility = View.VISIBLE
            }
        }

        //让内容滑动到 标题栏的下面
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once after the title bar is measured: it pads the header by the bar's height so
            // the content starts just below the bar, then removes itself.
            override fun onGlobalLayout() {
                blockHeader.setPadding(0, titleLayout.height, 0, 0)
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        // The title background starts transparent; the scroll listener below raises its alpha.
        titleLayout.background.alpha = 0
        // Alpha grows with scroll up to the bar's height. For a 150px bar, scrollY 75 gives
        // 75/150·255 = 127, and scrollY 150 or more gives 255. The zero-height check avoids
        // dividing by zero before layout.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (titleLayout.height == 0)
                return@OnScrollChangeListener
            titleLayout.background.alpha =
                ((Math.min(scrollY, titleLayout.height).toFloat() / titleLayout.height) * 255).toInt()
        })

        rvGoods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvGoods.addItemDecoration(LinearDecoration().setSize(DisplayUtil.dp2px(22f)))
        // The list is inside the NestedScrollView, so it does no scrolling of its own and moves
        // with the page.
        rvGoods.isNestedScrollingEnabled = false
        goodsAdapter = OrderGoodsAdapter()
        rvGoods.adapter = goodsAdapter
        back.setOnClickListener { finish() }

        // Showing loading first lets showError tell a failed first load from a failed refresh.
        statusView.showLoading()
        mPresenter.loadOrderDetails(id, false)
    }

    // An error replaces the page only while the first load is still showing; after content is up,
    // such as on a reload after an action, the error only appears as a toast.
    override fun showError(error: String, code: Int) {
        if (statusView.isLoading) {
            // 1003: no network
            if (code == HttpClient.NO_NETWORK) {
                statusView.showNoNetwork(error)
            } else {
                statusView.showError(error)
            }
        }
        showToast(this, error)
    }

    // Called for each load or reload. All listeners here capture the orderInfo just received, so
    // they are set again on every bind.
    override fun bindOrderDetails(orderInfo: OrderInfo?) {
        statusView.showContent()
        goodsAdapter.resetNotify(orderInfo?.goods)
        orderInfo?.recAddress?.let {
            tvAddress.text = it.totalAddress
            tvName.text = it.userName + "  " + it.phone
        }
        orderInfo?.info?.let {
            tvShopName.text = it.mallMerchant?.name
            GlideApp.with(ivAvatar)
                .loadAvatar(it.mallMerchant?.logo, ivAvatar)
            tvNotes.text = "备注：" + (it.remarksUser ?: "")
            orderNum.text = it.code
            tvCommitDate.text = it.orderTime
            tvPayDate.text = it.payTime
            // The pay time row, label tv3 and value, is hidden while the order has no pay time.
            if (it.payTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv3).visibility = View.GONE
                tvPayDate.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
                tvPayDate.visibility = View.VISIBLE
            }
            tvOrderPrice.text = "¥" + it.orderMoney
            tvFreightMoney.text = "+¥" + (it.freightMoney ?: "0.0")
            tvBalanceMoney.text = "-¥" + it.balanceMoney
            tvOrderPayPrice.setMoneyStr("¥" + (it.payMoney ?: "0.0"), com.base.library.R.dimen.sp18)
        }
        // Resets the shared views before the status branch, so each status starts from the same
        // baseline. A status matching no branch leaves btn1 and btn2 hidden, while btnBuy keeps
        // whatever text and listener it already had.
        blockExpress.visibility = View.VISIBLE
        btn1.visibility = View.GONE
        btn2.visibility = View.GONE
        tvOverTime.visibility = View.GONE
        // Status codes are compared as strings; each branch sets the label, the buttons' texts and
        // visibility, and their actions.
        when (orderInfo?.info?.status) {
            "1" -> {
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_2)
                tvOrderStatus.text = "等待付款"
                tvOverTime.visibility = View.VISIBLE
                tvOverTime.text = "剩余：" + orderInfo.leftOverTime
                blockExpress.visibility = View.GONE

                btn2.visibility = View.VISIBLE
                btn2.text = "取消订单"
                btnBuy.text = "去支付"
                // Builds a pay request that carries only the order id; the outcome comes back
                // through payResult.
                btnBuy.setMultipleClick {
                    val order = OrderCreateData()
                    order.orderId = id
                    payPresenter.showPayModeDialog(this, "GoodsPay", order)
                }
                // Cancelling first fetches the reasons; bindOrderCancelWhy then shows the picker.
                btn2.setMultipleClick {
                    mCancelWhyPresenter.loadOrderCancelWhy()
                }
            }

            "3" -> {
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_2)
                tvOrderStatus.text = "等待发货"
                blockExpress.visibility = View.GONE
                btn1.visibility = View.VISIBLE

                btn1.text = "申请售后"
                btnBuy.text = "再次购买"
                btnBuy.setMultipleClick {
                    buyAgain(orderInfo.goods)
                }
                btn1.setMultipleClick {
                    // Started with REQUESTCODE so that a RESULT_OK return reloads this order.
                    AfterSaleUi.start(this, orderInfo.info?.id, "cmty", orderInfo.afterSaleStatus, REQUESTCODE)
                }
            }

            "5" -> {
                // This branch does not set ivOrderStatus, so the image stays as it was: the
                // layout's, or the one from an earlier bind.
                tvOrderStatus.text = "等待收货"
                if (orderInfo.info?.expressType == "当面交易") {
                    blockExpress.visibility = View.GONE
                }
                btn1.visibility = View.VISIBLE
                btn2.visibility = View.VISIBLE
                btn1.text = "确认收货"
                btn2.text = "申请售后"
                btnBuy.text = "确认收货"
                btnBuy.setMultipleClick {
                    showReceivedDialog(orderInfo.info?.id)
                }
                btn1.setMultipleClick {
                    // btn1 delegates to btnBuy, so both buttons open the same receipt dialog.
                    btnBuy.callOnClick()
                }
                btn2.setMultipleClick {
                    AfterSaleUi.start(this, orderInfo.info?.id, "cmty", orderInfo.afterSaleStatus, REQUESTCODE)
                }
            }

            "7" -> {
                tvOrderStatus.text = "完成"
                if (orderInfo.info?.expressType == "当面交易") {
                    blockExpress.visibility = View.GONE
                }
                btn1.visibility = View.VISIBLE
                btn2.visibility = View.VISIBLE
                btnBuy.text = "再次购买"
                btn1.text = "申请售后"
                btn2.text = "删除订单"
                btnBuy.setMultipleClick {
                    buyAgain(orderInfo.goods)
                }
                btn1.setMultipleClick {
                    AfterSaleUi.start(this, orderInfo.info?.id, "cmty", orderInfo.afterSaleStatus, REQUESTCODE)
                }
                btn2.setMultipleClick {
                    showDeleteDialog(orderInfo.info?.id)
                }
            }

            "9" -> {
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_3)
                tvOrderStatus.text = "已取消"
                blockExpress.visibility = View.GONE

                btn2.visibility = View.VISIBLE
                btnBuy.text = "再次购买"
                btn2.text = "删除订单"
                btnBuy.setMultipleClick {
                    buyAgain(orderInfo.goods)
                }
                btn2.setMultipleClick {
                    showDeleteDialog(orderInfo.info?.id)
                }
            }

            "11" -> {
                ivOrderStatus.setImageResource(R.mipmap.order_details_status_icon_3)
                tvOrderStatus.text = "已关闭"
                blockExpress.visibility = View.GONE
                btnBuy.text = "再次购买"
                btn2.text = "删除订单"
                btn2.visibility = View.VISIBLE
                btnBuy.setMultipleClick {
                    buyAgain(orderInfo.goods)
                }
                btn2.setMultipleClick {
                    showDeleteDialog(orderInfo.info?.id)
                }
            }
        }

        btnCall.setOnClickListener {
            // Opens a chat with the identifier carried in the order's im field.
            IMUtil.openChatUI(orderInfo?.im?.identifier)
        }

        btnCopyCode.setOnClickListener {
            // Copies the order number as shown on screen.
            copyText(orderNum.text.toString())
        }
        blockExpress.setMultipleClick {
            LogisticsUi.start(this, orderInfo?.info?.id)
        }
        tvShopName.setMultipleClick {
            UserDetailsUi.start(this, orderInfo?.info?.userId)
        }
    }

    // Turns each goods line into a SkuOrder of SKU id and amount and opens order confirmation.
    // With null goods the list is empty, but confirmation still opens.
    private fun buyAgain(goods: List<OrderInfo.OrderGoods>?) {
        val list = ArrayList<OrderConfirmUI.SkuOrder>()
        goods?.let {
            it.forEach { goods ->
                list.add(
                    OrderConfirmUI.SkuOrder(
                        goods.goodsSkuId,
                        goods.amount!!.toInt()
                    )
                )
            }
        }
        OrderConfirmUI.startUI(this, list)
    }

    // The dialog hands the chosen reason to orderCancel for this order; success arrives in
    // orderCancelSuccess.
    override fun bindOrderCancelWhy(cancelType: MutableList<CancelType>) {
        CanceWhyDialog(this) {
            mOrderMenuPresenter.orderCancel(id, it)
        }.setTitle("取消订单")
            .show(cancelType)
    }

    override fun orderFinishSuccess() {
        // Reloads so the status and buttons move on after receipt is confirmed.
        mPresenter.loadOrderDetails(id, true)
        showToast(this, "确认收货成功")
    }

    override fun orderDeleteSuccess(msg: String?) {
        showToast(this, msg)
        // Closes the page, since the order it shows has been deleted.
        finish()
    }

    override fun orderCancelSuccess(msg: String?) {
        mPresenter.loadOrderDetails(id, true)
        showToast(this, msg)
    }

    override fun payResult(payEvent: PayEvent, order: OrderCreateData) {
        // A result code of 0 counts as success: the order is reloaded and the success screen
        // opens; any other code only shows the message.
        if (payEvent.resultCode == 0) {
            mPresenter.loadOrderDetails(id, true)
            PaySuccessUI.startUI(this, order)
        } else {
            showToast(this, payEvent.message)
        }
    }

    // The dialog and its confirm action are built on the first call only; later calls show that
    // same instance again.
    private fun showReceivedDialog(orderId: String?) {
        if (null == hintDialog) {
            hintDialog = HintDialog(this) {
                mOrderMenuPresenter.orderFinish(orderId)
            }.setTitle("确认收货").setMsg("请问是否已经收到商品")
        }
        hintDialog!!.show()
    }

    private fun showDeleteDialog(orderId: String?) {
        if (null == deleteDialog) {
            deleteDialog = HintDialog(this) {
                mOrderMenuPresenter.orderDelete(orderId, OrderRoleEnum.YouSe)
            }.setTitle("确认删除").setMsg("确定删除订单吗？")
        }
        deleteDialog!!.show()
    }

    // Only a RESULT_OK return from the after-sale screen triggers a reload; every other result is
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            mPresenter.loadOrderDetails(id, true)
        }
    }

    // Inner so it can use the activity for Glide requests and for starting the goods page.
    inner class OrderGoodsAdapter : BaseRecyclerAdapter<OrderInfo.OrderGoods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_self_goods, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * Shows a row's name, amount and subtotal with a rounded photo; tapping the row opens that
         * goods item by its goodsId.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderInfo.OrderGoods) {
            holder.itemView.SelfSaleTitle.text = bean.goodsName
            holder.itemView.tvNum.text = "数量：" + bean.amount
            holder.itemView.tvOrderPrice.text = "¥" + bean.subtotal
            GlideApp.with(this@CommunityOrderDetailsUi)
                .loadRound(bean.goodsPhoto, holder.itemView.orderIvSale, 5f)
            holder.itemView.setOnClickListener {
                ReleaseCommodityDetailsUI.startUI(this@CommunityOrderDetailsUi, bean.goodsId)
            }
        }

    }
}
