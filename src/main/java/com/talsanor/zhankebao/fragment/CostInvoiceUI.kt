/*
 * Shows the AfterSale passed under "Bean" and prefills its reason for editing. Submit sends the
 * request id and the edited text to the presenter, and editSuccess closes the screen with
 * RESULT_OK.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.contract.OrderSelfSaleContract
import com.talsanor.zhankebao.presenter.OrderSelfSalePresenter

/**
 * 修改申请 of a refund of costs (style "5"): the request's goods and sum with the account of the
 * costs, which the buyer rewrites while the request is in review; saving closes with RESULT_OK.
 */
class CostInvoiceUI : WhiteActionBarUI(), OrderSelfSaleContract.View {

    private val mPresenter by lazy { OrderSelfSalePresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_cost_invoice)
        titleHelper.showTitle(true, "修改申请")
        titleHelper.showBack(true, 0)
        mPresenter.attachView(this)
        // A missing or non-AfterSale extra makes this cast throw.
        val bean = intent.getSerializableExtra("Bean") as AfterSale
        findViewById<TextView>(R.id.tvCode).text = "服务号：${bean.code}"
        findViewById<TextView>(R.id.SelfSaleTitle).text = bean.goodsName
        findViewById<TextView>(R.id.tvNum).text = "数量：${bean.goodsAmount}"
        findViewById<TextView>(R.id.tvOrderPrice).text = "¥${bean.goodsPrice}"
        GlideApp.with(this).loadRound(bean.goodsPhoto, findViewById(R.id.orderIvSale), 5f)
        val reason = findViewById<EditText>(R.id.etReason)
        // The reason is the text the buyer rewrites; a null reason leaves the box empty.
        reason.setText(bean.reason)
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // Sent as typed, empty text included; each tap sends another request.
            mPresenter.editAfterSale(bean.id, reason.text.toString())
        }
    }

    /**
     * Required by the contract; this screen never withdraws, so nothing happens here.
     */
    override fun cancleSuccess(msg: String) {
    }

    override fun editSuccess(msg: String) {
        showToast(msg)
        // Set before finish so the result reaches the caller's onActivityResult.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * context must be an Activity; any other Context makes the cast below throw.
         */
        fun startUI(context: Context, afterSale: AfterSale, requestCode: Int) {
            val intent = Intent(context, CostInvoiceUI::class.java)
            intent.putExtra("Bean", afterSale)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
