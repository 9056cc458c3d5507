/*
 * Receives the non-null list of goods from a paid order that the view offers for sharing.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.PaySuccessShareGoods

interface PaySuccessShareGoodsContract {
    interface View : BaseView {
        fun bindData(data: List<PaySuccessShareGoods>)
    }
}
