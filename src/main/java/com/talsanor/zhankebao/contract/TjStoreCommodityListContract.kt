package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.PullView
import com.shihang.pulltorefresh.PullRecyclerView

interface TjStoreCommodityListContract {
    /** A page ends on [getPullView]'s list. */
    interface View : PullView {
        fun getPullView(): PullRecyclerView?

        fun bindCommodities(isRefresh: Boolean, commodities: MutableList<Commodity>?)

        override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
            getPullView()?.loadFinish(isRefresh, moreEnable)
        }

        override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
            getPullView()?.loadError(isRefresh)
        }
    }
}
