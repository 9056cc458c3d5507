/*
 * Asks MySalePresenter for the tracking data of the order in the "OrderId" extra, then fills the
 * courier line and the record list from bindExpressUrl. The screen implements all of
 * MySaleContract.View, so bindOrderSelf has an empty body because no order list is shown here.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.MySaleContract
import com.talsanor.zhankebao.presenter.MySalePresenter
import kotlinx.android.synthetic.main.ui_logistics.*

/** 物流信息: the courier, tracking code and tracking records of order "OrderId". */
class LogisticsUi : WhiteActionBarUI(), MySaleContract.View {
    private val mPresenter by lazy { MySalePresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_logistics)
        mPresenter.attachView(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "物流信息")
        mPresenter.loadExpressUrl(intent.getStringExtra("OrderId"), true)
    }

    override fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?) {
    }

    override fun bindExpressUrl(expressUrl: ExpressUrl?) {
        // Courier type and tracking code are joined by two spaces. A null answer leaves both parts
        // blank.
        tvExpress.text = "${expressUrl?.expressType.orEmpty()}  ${expressUrl?.expressCode.orEmpty()}"
        // Each record shows its time over its text, and records are separated by a blank line.
        // When the list is null or empty, tvRecords keeps whatever text it already had.
        expressUrl?.expressRecords?.takeIf { it.isNotEmpty() }?.let { records ->
            tvRecords.text = records.joinToString("\n\n") { "${it.time}\n${it.context}" }
        }
    }

    companion object {
        /** An order of the app's own mall; one backend answers for every kind of order. */
        const val JXORDER = "mall"

        fun start(context: Context, orderId: String?, type: String = JXORDER) {
            context.startActivity(Intent(context, LogisticsUi::class.java).putExtra("OrderId", orderId).putExtra("Type", type))
        }
    }
}
