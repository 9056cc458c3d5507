/*
 * Fills the screen at once from the AfterSale passed in the intent, then asks
 * AfterDetailsPresenter for the details, which bindData adds when they arrive. Two presenters
 * share the activity as their view: OrderSelfSalePresenter withdraws the request and answers
 * through cancleSuccess.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.AfterSale
import com.talsanor.zhankebao.bean.AfterSaleDetails
import com.talsanor.zhankebao.bean.replyText
import com.talsanor.zhankebao.bean.statusText
import com.talsanor.zhankebao.contract.AfterDetailsContract
import com.talsanor.zhankebao.contract.OrderSelfSaleContract
import com.talsanor.zhankebao.presenter.AfterDetailsPresenter
import com.talsanor.zhankebao.presenter.OrderSelfSalePresenter
import com.talsanor.zhankebao.ui.UserSendGoodsUI
import com.talsanor.zhankebao.ui.showPhotos

/**
 * 售后详情: one after-sale request of the buyer, with what it asks for, why, and where it stands.
 * While in review it can be withdrawn (the screen then closes with RESULT_OK); an approved return
 * leads to sending the goods back. The refund, the photos and the seller's answer come from the
 * request's details.
 */
class AfterSaleDetailsUI : WhiteActionBarUI(), OrderSelfSaleContract.View, AfterDetailsContract.View {

    private val mPresenter by lazy { OrderSelfSalePresenter() }
    private val detailsPresenter by lazy { AfterDetailsPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_after_sale_details)
        titleHelper.showTitle(true, "售后详情")
        titleHelper.showBack(true, 0)
        mPresenter.attachView(this)
        detailsPresenter.attachView(this)
        // The caller must pass an AfterSale under "Bean"; a missing or different extra makes this
        // cast throw and the screen fail to open.
        val bean = intent.getSerializableExtra("Bean") as AfterSale
        // Requested first; the fields below fill from the bean without waiting for the answer.
        detailsPresenter.loadData(bean.id)
        text(R.id.tvStatus, bean.statusText())
        // Type "1" is refund only; any other value, null included, is shown as return and refund.
        text(R.id.tvType, if (bean.type == "1") "仅退款" else "退货退款")
        text(R.id.tvCode, "服务号：${bean.code}")
        text(R.id.tvReason, "原因：${bean.reason ?: ""}")
        text(R.id.tvStore, bean.mallMerchant?.name)
        text(R.id.SelfSaleTitle, bean.goodsName)
        text(R.id.tvNum, "数量：${bean.goodsAmount}   ${bean.skuName ?: ""}")
        text(R.id.tvOrderPrice, "¥${bean.goodsPrice}")
        GlideApp.with(this).loadRound(bean.goodsPhoto, findViewById(R.id.orderIvSale), 5f)
        findViewById<View>(R.id.btnCancel).apply {
            // Only status "1" offers withdrawal, and a click withdraws without asking first.
            visibility = if (bean.status == "1") View.VISIBLE else View.GONE
            setOnClickListener { mPresenter.cancleAfterSaleRefund(bean.id) }
        }
        findViewById<View>(R.id.btnSend).apply {
            // Sending back needs both a return and status "2": type "2" with status "2" shows the
            // button, type "1" with status "2" does not.
            visibility = if (bean.type != "1" && bean.status == "2") View.VISIBLE else View.GONE
            // Opens the send-goods screen for this request's id; no result is awaited from it.
            setOnClickListener { UserSendGoodsUI.start(this@AfterSaleDetailsUI, bean.id) }
        }
    }

    /**
     * Fills only what the details add; the money is printed as given, with no formatting.
     */
    override fun bindData(data: AfterSaleDetails) {
        text(R.id.tvMoney, "退款金额：￥${data.money}")
        showPhotos(findViewById(R.id.photoLayout), data.photoList)
        text(R.id.tvReply, data.replyText())
        showPhotos(findViewById(R.id.replyPhotoLayout), data.reply?.photoList)
    }

    /**
     * Sets a TextView by id; a null text leaves it empty.
     */
    private fun text(id: Int, text: String?) {
        findViewById<TextView>(id).text = text
    }

    override fun cancleSuccess(msg: String) {
        showToast(msg)
        // Set before finish so the caller's onActivityResult receives it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /** Opened for a result from [fragment]: RESULT_OK once the request was withdrawn. */
        fun startUI(fragment: Fragment, afterSale: AfterSale, requestCode: Int) {
            val intent = Intent(fragment.context, AfterSaleDetailsUI::class.java)
            intent.putExtra("Bean", afterSale)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
