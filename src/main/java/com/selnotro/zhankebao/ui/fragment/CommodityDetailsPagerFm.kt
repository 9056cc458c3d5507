/*
 * Fills the goods page from one CommodityDetailsData and forwards the page's scrolls and taps to
 * its host activity. The host must be a CommodityDetailsUI, since onViewCreated casts to it.
 * Details may arrive before or after the view is created: setDetails stores them and binds if the
 * view exists, and onViewCreated binds at its end. So bind runs once both are present, and it
 * returns early while either is missing.
 */
package com.selnotro.zhankebao.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.strikeLine
import com.base.library.fragment.BaseFm
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.view.VideoBannerView

/** The goods page of CommodityDetailsUI: photos, price, sales, coupon, SKUs and store. */
class CommodityDetailsPagerFm : BaseFm() {

    override val layout = R.layout.fm_commodity_details_pager

    private var details: CommodityDetailsData? = null

    fun setDetails(details: CommodityDetailsData?) {
        this.details = details
        if (view != null) bind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ui = activity as CommodityDetailsUI
        // Passes each new vertical scroll offset to the activity's setScrollY.
        view.findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, y: Int, _: Int, _: Int ->
            ui.setScrollY(y, true)
        }
        view.findViewById<View>(R.id.btnSku).setOnClickListener { ui.showSkuDialog() }
        view.findViewById<View>(R.id.btnEvaluate).setOnClickListener { ui.scrollToEvaluate() }
        view.findViewById<VideoBannerView>(R.id.banner).addOnPageChangeListener(object : VideoBannerView.OnPageChangeListener {
            override fun onPageChange(position: Int, count: Int) {
                // Shows the page one-based, so position 0 of 4 reads "1/4"; an empty banner shows
                // nothing.
                view.findViewById<TextView>(R.id.tvBannerTotal).text = if (count == 0) "" else "${position + 1}/$count"
            }
        })
        bind()
    }

    private fun bind() {
        val root = view ?: return
        val info = details?.info ?: return
        // The video, when present, comes first, which makes it page 0, the page VideoBannerView
        // plays and pauses it against.
        root.findViewById<VideoBannerView>(R.id.banner).setData(listOfNotNull(info.videoFile) + info.photos.orEmpty())
        root.findViewById<TextView>(R.id.tvName).text = info.name
        root.findViewById<TextView>(R.id.tvPrice).setMoneyStr("¥${info.price}", R.dimen.sp13, true)
        root.findViewById<TextView>(R.id.tvMarketPrice).apply {
            text = "¥${info.priceMarket}"
            strikeLine()
        }
        root.findViewById<TextView>(R.id.tvSaleNum).text = "已售${info.saleNum}"
        root.findViewById<TextView>(R.id.tvCoupon).apply {
            // Only the first coupon is shown; with none, the line is hidden, though its text is
            // still set.
            val coupon = details?.coupons?.firstOrNull()
            visibility = if (coupon == null) View.GONE else View.VISIBLE
            text = "${coupon?.couponName}  ${coupon?.startTime} ~ ${coupon?.endTime}"
        }
        // SKU names are joined with " / ", a missing name counting as empty; with no SKUs the
        // label ends after the colon.
        root.findViewById<TextView>(R.id.btnSku).text = "选择规格：${details?.skus.orEmpty().joinToString(" / ") { it.name.orEmpty() }}"
        root.findViewById<TextView>(R.id.tvStore).text = details?.merchant?.mchName ?: ""
    }
}
