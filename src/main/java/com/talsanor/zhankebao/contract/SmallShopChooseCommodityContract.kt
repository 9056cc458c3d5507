package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.mvp.base.PullView

/** Goods a store owner can pick: their own, the platform's picks, or those posted nearby. */
interface SmallShopChooseCommodityContract {
    interface View : PullView {
        fun bindShopChooseCommodity(isRefresh: Boolean, data: MutableList<BaseCommodity>?)
    }
}
