/*
 * Receives customer service's QQ or WeChat contact for the view to show.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.NewIosers

interface NewIosersContract {
    interface View : BaseView {
        fun bindData(data: NewIosers)
    }
}
