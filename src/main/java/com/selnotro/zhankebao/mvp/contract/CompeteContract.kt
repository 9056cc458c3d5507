package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.SaleTime
import com.selnotro.zhankebao.mvp.base.PullView

/** Flash sales: the sessions, a session's goods and reminders. */
interface CompeteContract {
    interface View : PullView {
        /** Shows the sessions and answers the code of the session to load (null: none). */
        fun bindDate(date: List<SaleTime>?): String?

        fun bindCommodity(isRefresh: Boolean, list: List<Commodity>?)

        fun onRemindChange(goodsId: String?, enable: Boolean)
    }
}
