/*
 * An order list that reports its loads itself instead of through PullView: pages of orders, which
 * may be null, come through bindOrderSelf, and the end of each load comes through
 * orderCommunityPullResult. It also receives an order's tracking, the cancel reasons and a delete
 * message.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.ExpressUrl
import com.talsanor.zhankebao.bean.OrderSelf

interface OrderCommunityContract {
    interface View : BaseView {
        fun bindOrderSelf(isRefresh: Boolean, commodities: MutableList<OrderSelf>?)

        /** A page load ended; [moreEnable] while another page may follow. */
        fun orderCommunityPullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean)

        fun bindExpressUrl(expressUrl: ExpressUrl?)

        fun bindOrderCancelWhy(canceTypeList: MutableList<CancelType>)

        fun orderDeleteSuccess(msg: String?)
    }
}
