/*
 * Loads the after-sale details for the "OrderId" extra through AfterDetailsPresenter and fills the
 * text views and two photo rows in bindData. The showPhotos extension at the end clears a
 * LinearLayout and rebuilds it with fixed-size images. It is internal, so any code in the module
 * can call it on an Activity.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.base.library.utils.DisplayUtil
import com.bumptech.glide.Glide
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Picture
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.AfterSaleDetails
import com.talsanor.zhankebao.bean.replyText
import com.talsanor.zhankebao.contract.AfterDetailsContract
import com.talsanor.zhankebao.presenter.AfterDetailsPresenter
import kotlinx.android.synthetic.main.ui_sale_refund_detail.*

/** 售后订单详情: the seller's view of the latest after-sale request of order "OrderId": state, goods, refund, reason, photos and the answer. */
open class MySaleRefundDetailUi : WhiteActionBarUI(), AfterDetailsContract.View {
    private val mPresenter by lazy { AfterDetailsPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_sale_refund_detail)
        mPresenter.attachView(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "售后详情")
        // The first argument is null, so the request is keyed only by the order id.
        mPresenter.loadData(null, intent.getStringExtra("OrderId"))
    }

    override fun bindData(data: AfterSaleDetails) {
        tvStatus.text = data.statusText
        tvGoods.text = "${data.goodsName}  X${data.goodsAmount}"
        tvMoney.text = "退款金额：￥${data.money}"
        // Type "1" reads 仅退款 and any other value reads 退货退款. A null reason type or reason leaves
        // that part empty around the colon and line break.
        tvReason.text = "${if (data.type == "1") "仅退款" else "退货退款"}：${data.reasonType.orEmpty()}\n${data.reason.orEmpty()}"
        showPhotos(photoLayout, data.photoList)
        tvReply.text = data.replyText()
        showPhotos(replyPhotoLayout, data.reply?.photoList)
    }

    companion object {
        /** [type] ("1" refund only) is shown from the request itself. */
        fun start(context: Context?, orderId: String?, type: String?) {
            context?.startActivity(Intent(context, MySaleRefundDetailUi::class.java).putExtra("OrderId", orderId))
        }
    }
}

/** Shows [photos] in a row in [layout], 70dp each. */
internal fun Activity.showPhotos(layout: LinearLayout, photos: List<Picture>?) {
    // Clearing first means a second bind replaces the photos instead of adding to them. A null or
    // empty list leaves the row empty.
    layout.removeAllViews()
    val size = DisplayUtil.dp2px(70f)
    // Each image is a size-by-size square with right padding of a tenth of the size as spacing.
    // For example, 70dp gives 7dp. Glide loads each photo's pathUrl into its image.
    photos?.forEach { photo ->
        val iv = ImageView(this).apply { setPadding(0, 0, size / 10, 0) }
        layout.addView(iv, size, size)
        Glide.with(this).load(photo.pathUrl).into(iv)
    }
}
