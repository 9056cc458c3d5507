/*
 * Builds and shows an AlertDialog that breaks down the coupon, the extra subsidy and the total
 * saving for a goods item. The positive button runs onOpen.
 */
package com.selnotro.zhankebao.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.config.formatPlatform

/** How the saving of an outside platform's goods is made up; 去领券 runs [onOpen]. */
class DiscountDescribeDialog(
    private val context: Context,
    private val details: CommodityDetailsData.CommodityDetails?,
    private val onOpen: () -> Unit
) {

    fun show() {
        // With no details the self flag counts as false, and an unknown platform leaves an empty
        // name in the text.
        val platform = details?.source.formatPlatform(details?.self ?: false) ?: ""
        // Each amount falls back to "0" when the details or that field is null. The negative
        // button only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle("优惠说明")
            .setMessage("领券立减¥${details?.couponMoney ?: "0"}：在${platform}领取\n" +
                "柚米专享额外补贴¥${details?.gainMoney ?: "0"}：确认收货后返还\n" +
                "约省¥${details?.economizeMoney ?: "0"}")
            .setNegativeButton("知道了", null)
            .setPositiveButton("去领券") { _, _ -> onOpen() }
            .show()
    }
}
