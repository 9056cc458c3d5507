/*
 * Collects a courier and a tracking code, then ships the order through OrderSendGoodsPresenter.
 * The courier list is fetched by LogisticsCheckPresenter each time the courier button is tapped
 * and is shown in the dialog through bindData. Picking a courier stores it in company and writes
 * its text onto the button. After success, an OrderChangeEvent for the sell role is posted on
 * EventBus and the screen closes.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.ExpressCompany
import com.talsanor.zhankebao.contract.LogisticsContract
import com.talsanor.zhankebao.contract.OrderSendGoodsContract
import com.talsanor.zhankebao.dialog.LogisticsCheckDialog
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.presenter.LogisticsCheckPresenter
import com.talsanor.zhankebao.presenter.OrderSendGoodsPresenter
import kotlinx.android.synthetic.main.ui_send_goods.*
import org.greenrobot.eventbus.EventBus

/** 发货: the seller ships paid order "OrderId" with a courier and its tracking code. */
class SendGoodsUI : WhiteActionBarUI(), LogisticsContract.View, OrderSendGoodsContract.View {
    private val logisticsPresenter by lazy { LogisticsCheckPresenter() }
    private val mPresenter by lazy { OrderSendGoodsPresenter() }
    private var company: ExpressCompany? = null
    /**
     * Built on first use and then reused for every later pick, each time showing the freshly
     * loaded list.
     */
    private val logisticsCheckDialog by lazy {
        LogisticsCheckDialog(this) {
            company = it
            btnCheck.text = it.text
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_send_goods)
        logisticsPresenter.attachView(this)
        mPresenter.attachView(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "发货")
        btnCheck.setOnClickListener { logisticsPresenter.loadData() }
        btnPost.setMultipleClick {
            // Checks run in order. With no courier, the courier button's hint is shown; with a
            // blank code, the code field's hint is shown. The courier's text is what is sent as
            // its name.
            val name = company?.text ?: return@setMultipleClick showToast(btnCheck.hint)
            if (etCode.text.isBlank()) return@setMultipleClick showToast(etCode.hint)
            // A missing order id is sent as an empty string. The code is trimmed, so " SF123 " is
            // sent as "SF123".
            mPresenter.orderSendGoods(intent.getStringExtra("OrderId") ?: "", name, etCode.text.toString().trim())
        }
    }

    override fun bindData(logisticsList: MutableList<ExpressCompany>) {
        logisticsCheckDialog.setTitle("请选择物流公司").show(logisticsList)
    }

    /** The sold-order list reloads through the event. */
    override fun orderSendGoodsSuccess() {
        showToast("发货成功")
        EventBus.getDefault().post(OrderChangeEvent(OrderRoleEnum.Sell))
        finish()
    }

    companion object {
        fun start(context: Context, orderId: String?) {
            context.startActivity(Intent(context, SendGoodsUI::class.java).putExtra("OrderId", orderId))
        }
    }
}
