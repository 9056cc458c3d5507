package com.talsanor.zhankebao.ui

import android.content.Context
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI

/** Checkout of community goods: OrderConfirmUI making a community order. */
class CommunityOrderConfirmUI : OrderConfirmUI() {

    override val orderSource = "2"

    class SkuOrder(skuId: String?, amount: Int) : OrderConfirmUI.SkuOrder(skuId, amount)

    companion object {
        /** [vipGift]: the VIP gift pack, bought from its details page's open-VIP button. */
        fun startUI(context: Context, skus: MutableList<SkuOrder>, vipGift: Boolean = false) {
            OrderConfirmUI.start(context, CommunityOrderConfirmUI::class.java, skus, false)
        }
    }
}
