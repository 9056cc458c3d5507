/*
 * Declares the view callback that receives one loaded StoreData value to show.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.StoreData

interface StoreDataContract {
    interface View : BaseView {
        fun bindData(data: StoreData)
    }
}
