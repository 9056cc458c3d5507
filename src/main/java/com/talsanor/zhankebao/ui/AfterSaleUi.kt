/*
 * Lists the goods lines of one order, fetched through OrderDetailsCommunityPresenter, and opens
 * SaleRequestUI for the line the user taps. The order's id, source and after-sale status come from
 * the extras set by start. When the request screen returns RESULT_OK under REQUESTCODE, this
 * screen passes RESULT_OK on to its own caller and closes.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.OrderInfo
import com.talsanor.zhankebao.bean.SaleInfo
import com.talsanor.zhankebao.contract.OrderDetailsCommunityContract
import com.talsanor.zhankebao.presenter.OrderDetailsCommunityPresenter

/**
 * 申请售后: the goods lines of one order; tapping one asks for its after-sale service. A request
 * sent closes this screen with RESULT_OK, so the order reloads.
 */
class AfterSaleUi : WhiteActionBarUI(), OrderDetailsCommunityContract.View {

    private val mPresenter by lazy { OrderDetailsCommunityPresenter() }
    private val adapter = GoodsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_after_sale)
        titleHelper.showTitle(true, "申请售后")
        titleHelper.showBack(true, 0)
        mPresenter.attachView(this)
        // "1": a request of this order is under way already.
        findViewById<View>(R.id.tvHint).visibility = if (intent.getStringExtra("Status") == "1") View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvGoods).apply {
            layoutManager = LinearLayoutManager(this@AfterSaleUi)
            adapter = this@AfterSaleUi.adapter
        }
        // The order id comes from the "ID" extra, which is read again when a goods line is tapped.
        mPresenter.loadOrderDetails(intent.getStringExtra("ID"), false)
    }

    override fun bindOrderDetails(orderInfo: OrderInfo?) {
        // Only the order's goods lines are used; the rest of OrderInfo is not shown here.
        adapter.resetNotify(orderInfo?.goods)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled request, or any other request code, leaves this screen open so another line
        // can be chosen.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private inner class GoodsAdapter : BaseRecyclerAdapter<OrderInfo.OrderGoods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_self_goods, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderInfo.OrderGoods) {
            holder.setText(R.id.SelfSaleTitle, bean.goodsName)
            // A null skuName shows as nothing after the quantity, e.g. "数量：2   " for two items
            // with no SKU.
            holder.setText(R.id.tvNum, "数量：${bean.amount}   ${bean.skuName ?: ""}")
            holder.setText(R.id.tvOrderPrice, "¥${bean.price}")
            // The goods photo is loaded with corners rounded to a radius of 5.
            GlideApp.with(this@AfterSaleUi).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.orderIvSale), 5f)
            holder.itemView.setOnClickListener {
                // The request form gets the order source from the "Type" extra and a SaleInfo
                // copied from this goods line and the order id; its result comes back through
                // onActivityResult.
                SaleRequestUI.start(this@AfterSaleUi, intent.getStringExtra("Type"), SaleInfo(orderId = intent.getStringExtra("ID"),
                    goodsId = bean.goodsId, goodsSkuId = bean.goodsSkuId, goodsName = bean.goodsName, goodsSkuName = bean.skuName,
                    goodsPrice = bean.price, goodsNum = bean.amount, goodsPhoto = bean.goodsPhoto), REQUESTCODE)
            }
        }
    }

    companion object {
        /**
         * The request code for SaleRequestUI, kept apart from the caller's requestCode passed to
         * start.
         */
        private const val REQUESTCODE = 121

        /** [source] "mall" or "cmty"; [afterSaleStatus] "1" while a request of the order is under way. */
        fun start(activity: Activity, id: String?, source: String, afterSaleStatus: String?, requestCode: Int) {
            val intent = Intent(activity, AfterSaleUi::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("Type", source)
            intent.putExtra("Status", afterSaleStatus)
            // The caller picks requestCode and gets RESULT_OK under it once a request has been
            // sent.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
