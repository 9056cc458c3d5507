/*
 * Pages the buyer's after-sale requests into a list: the pull view asks the presenter for a page,
 * the presenter hands rows to bindOrderSelfSale and reports through orderSelfSalePullResult, so
 * the pull view can end its loading state or show an error. Rows are display only; no tap is
 * bound.
 */
package com.talsanor.zhankebao.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.bean.statusText
import com.talsanor.zhankebao.contract.OrderSelfSaleContract
import com.talsanor.zhankebao.presenter.OrderSelfSalePresenter

/** 售后列表: every after-sale request of the buyer's community orders, with where it stands. */
class AftermarketListUI : WhiteActionBarUI(), OrderSelfSaleContract.View {

    private val mPresenter by lazy { OrderSelfSalePresenter() }
    private val adapter = Adapter()
    /**
     * Looked up on each use rather than cached, so it is only valid after setContentView.
     */
    private val pullView get() = findViewById<PullRecyclerView>(R.id.pullView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.talsanor_fm_pager_pull)
        titleHelper.showTitle(true, "售后列表")
        titleHelper.showBack(true, 0)
        mPresenter.attachView(this)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.setEmptyHint("暂无售后申请")
        pullView.setAdapter(adapter)
        // Only isRefresh and page vary; the other arguments are fixed for this screen, "cmty"
        // among them.
        pullView.setPullListener { isRefresh, page -> mPresenter.loadOrderSelfSale(isRefresh, false, page, 2, "cmty") }
        pullView.showLoading(true)
    }

    override fun bindOrderSelfSale(isRefresh: Boolean, commodities: MutableList<AfterSale>) {
        // A refresh replaces the rows and a later page appends them; e.g. page 1 of 10 rows then
        // page 2 of 4 rows gives 14 rows.
        if (isRefresh) adapter.resetNotify(commodities) else adapter.addNotify(commodities)
    }

    override fun orderSelfSalePullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean) {
        // Success passes moreEnable on, so the pull view knows whether another page may be asked
        // for; failure only reports which kind of load failed.
        if (success) pullView.loadFinish(isRefresh, moreEnable) else pullView.loadError(isRefresh)
    }

    /**
     * Required by the contract; this list never withdraws a request, so it is left empty.
     */
    override fun cancleSuccess(msg: String) {
    }

    private inner class Adapter : BaseRecyclerAdapter<AfterSale>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_self_sale, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: AfterSale) {
            holder.setText(R.id.tvStore, bean.mallMerchant?.name)
            holder.setText(R.id.tvSaleServiceNumber, "服务号：${bean.code}")
            holder.setText(R.id.selfSaleTitle, bean.goodsName)
            holder.setText(R.id.tvSku, "数量：${bean.goodsAmount}")
            holder.setText(R.id.tvOrderPrice, "¥${bean.goodsPrice}")
            holder.setText(R.id.selfSaleStatus, bean.statusText())
            // Exactly one of the two type labels shows: the first for type "1", the second for
            // anything else.
            holder.itemView.findViewById<View>(R.id.tvOrderSelfRefundType1).visibility = if (bean.type == "1") View.VISIBLE else View.GONE
            holder.itemView.findViewById<View>(R.id.tvOrderSelfRefundType2).visibility = if (bean.type == "1") View.GONE else View.VISIBLE
            // The row layout's bottom action area is hidden, since this list offers no actions.
            holder.itemView.findViewById<View>(R.id.bottomLayout).visibility = View.GONE
            GlideApp.with(this@AftermarketListUI).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
        }
    }

    companion object {
        fun startUI(context: Context) {
            context.startActivity(Intent(context, AftermarketListUI::class.java))
        }
    }
}
