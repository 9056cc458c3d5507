package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.ExpressInfoBean

interface UserSendGoodsContract {
    interface View : BaseView {
        fun userSendGoodsSuccess(msg: String)

        /** [date] is the time left, shown; [nextLong] its milliseconds, 0 once the window has ended. */
        fun bindTimer(date: String?, nextLong: Long)

        fun bindData(data: ExpressInfoBean)
    }
}
