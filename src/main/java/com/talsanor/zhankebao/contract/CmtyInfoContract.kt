/*
 * One callback hands the view a non-null CmtyInfoBean with its figures and banners.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.CmtyInfoBean

/** The member home's figures. */
interface CmtyInfoContract {
    interface View : BaseView {
        fun bindData(data: CmtyInfoBean)
    }
}
