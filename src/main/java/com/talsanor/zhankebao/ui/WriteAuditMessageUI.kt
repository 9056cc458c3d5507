/*
 * Builds on the refund detail screen. After the parent binds the data, the audit buttons are shown
 * only for status "1". Either button opens its screen with the order's id and closes this one.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.talsanor.zhankebao.bean.AfterSaleDetails
import kotlinx.android.synthetic.main.ui_sale_refund_detail.*

/** 审核: the seller reads the pending request of an order and agrees (AgreeSaleUI) or refuses (RefuseSaleUI). */
class WriteAuditMessageUI : MySaleRefundDetailUi() {

    override fun bindData(data: AfterSaleDetails) {
        super.bindData(data)
        auditLayout.visibility = if (data.status == "1") View.VISIBLE else View.GONE
        btnAgree.setOnClickListener {
            // finish() comes after starting the next screen, so going back from it returns past
            // this audit step.
            AgreeSaleUI.start(this, data.id)
            finish()
        }
        btnRefuse.setOnClickListener {
            RefuseSaleUI.start(this, data.id)
            finish()
        }
    }

    companion object {
        fun start(context: Context, orderId: String) {
            context.startActivity(Intent(context, WriteAuditMessageUI::class.java).putExtra("OrderId", orderId))
        }
    }
}
