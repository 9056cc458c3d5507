package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.WxKeFuBean

/** The user's own tutor: a WeChat number to copy. */
interface DaoShiContract {
    interface View : BaseView {
        fun bindData(bean: WxKeFuBean)
    }
}
