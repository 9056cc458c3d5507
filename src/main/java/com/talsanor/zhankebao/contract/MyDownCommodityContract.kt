/*
 * Pages arrive through bindCommodities with isRefresh, and the goods list parameter is non-null.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.DownGoods

/** The user's taken-down goods, paged. */
interface MyDownCommodityContract {
    interface View : PullView {
        fun bindCommodities(isRefresh: Boolean, goods: List<DownGoods>)
    }
}
