package com.selnotro.zhankebao.mvp.presenter

import android.app.Activity
import android.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pay.PayClient
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.PayModeContract

class PayModePresenter : BasePresenter<PayModeContract.View>() {

    /** Lets the user pick how to pay [order] ([payType]: what is paid for, "GoodsPay"), then pays. */
    fun showPayModeDialog(activity: Activity, payType: String, order: OrderCreateData) {
        val modes = arrayOf("微信支付", "支付宝支付")
        AlertDialog.Builder(activity).setTitle("选择支付方式")
            .setItems(modes) { _, which -> pay(payType, order.orderId, if (which == 0) "wx" else "ali") }
            .show()
    }

    /** Pays the unpaid order [orderId] again, the usual way. */
    fun orderRepay(orderId: String) {
        pay("GoodsPay", orderId, "wx")
    }

    /** The backend prepares the payment of the order, then the billing service takes it. */
    private fun pay(payType: String, orderId: String?, payMode: String) {
        val params = JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("payType", payType)
            addProperty("payMode", payMode)
        }
        request<JsonObject>("pay/request", params) { data, _ ->
            val order = Gson().fromJson(data, OrderCreateData::class.java)
            PayClient.pay(data?.get("payInfo")?.asString.orEmpty()) { view?.payResult(it, order) }
        }
    }
}
