/*
 * Pages orders of one source into a list through OrderSelfPresenter. Subclasses change the source,
 * the status wording and the money line, and the shared adapter calls those overrides for each
 * row. Pages arrive in bindOrderSelf and each load's outcome in orderSelfPullResult.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.fragment.BaseFm
import com.selnotro.zhankebao.R
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.OrderSelfContract
import com.talsanor.zhankebao.presenter.OrderSelfPresenter

/**
 * The buyer's orders placed on outside shopping platforms through the app's links: the platform,
 * the goods, the paid sum, the rebate they earn and where the order stands. They are kept by the
 * platform, so a row opens nothing.
 */
open class OrderUnionFm : BaseFm(), OrderSelfContract.View {

    /** The kind of orders listed. */
    protected open val source = "union"
    /**
     * Lazy, so a subclass's overridden source is read on first use, not during base construction
     * when the subclass's value is still unset.
     */
    private val mPresenter by lazy { OrderSelfPresenter(source) }
    private val adapter = Adapter()
    override val layout = R.layout.talsanor_fm_pager_pull

    private val pullView get() = getView<PullRecyclerView>(R.id.pullView)

    override fun initViews() {
        mPresenter.attachView(this)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        pullView.setEmptyHint("暂无订单")
        pullView.setAdapter(adapter)
        // The source is fixed in the presenter, so only isRefresh and page vary; false and null
        // are the same for every request.
        pullView.setPullListener { isRefresh, page -> mPresenter.loadOrderSelf(isRefresh, false, page, null) }
        pullView.showLoading(true)
    }

    /** What the row says of an order's [status]. */
    protected open fun statusText(status: String?) = when (status) {
        "3" -> "已付款"
        "7" -> "已结算"
        else -> "已失效"
    }

    /**
     * Subclasses replace this line; e.g. orderMoney 99 and rebateMoney 3.5 read "付款 ¥99    预估收益
     * ¥3.5".
     */
    protected open fun moneyText(bean: OrderSelf) = "付款 ¥${bean.orderMoney}    预估收益 ¥${bean.rebateMoney}"

    override fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?) {
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }

    override fun orderSelfPullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        if (success) pullView.loadFinish(isRefresh, moreEnable) else pullView.loadError(isRefresh)
    }

    /**
     * Required by the contract and left empty here.
     */
    override fun bindExpressUrl(expressUrl: ExpressUrl?) {
    }

    private inner class Adapter : BaseRecyclerAdapter<OrderSelf>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_union, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderSelf) {
            holder.setText(R.id.tvShop, bean.mallMerchant?.name)
            holder.setText(R.id.tvStatus, statusText(bean.status))
            // Only the first goods of an order is named; an order without details shows no name.
            holder.setText(R.id.tvName, bean.orderGoodsDetails?.firstOrNull()?.goodsName)
            holder.setText(R.id.tvMoney, moneyText(bean))
            // Order code and time share one line, four spaces apart.
            holder.setText(R.id.tvTime, "${bean.code}    ${bean.orderTime}")
        }
    }
}
