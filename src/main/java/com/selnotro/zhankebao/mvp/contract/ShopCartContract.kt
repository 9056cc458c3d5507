/*
 * The cart screen: stores with their goods, the member discount, and the results of deleting skus
 * and saving a sku's amount. Pulls end through PullView.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.bean.UpgradeData
import com.selnotro.zhankebao.mvp.base.PullView

interface ShopCartContract {
    interface View : PullView {
        fun bindCommodities(commodities: MutableList<ShopCartStore>?)

        fun bindVipDiscount(data: UpgradeData?)

        fun deleteSuccess(skuIds: MutableList<String>?)

        fun amountSaveSuccess(skuId: String?, amount: Int)
    }
}
