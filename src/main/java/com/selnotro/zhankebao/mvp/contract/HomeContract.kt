/*
 * The home tab's screen, given the loaded home data, which here is never null.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.HomeData
import com.selnotro.zhankebao.mvp.base.BaseView

/** The home tab's data. */
interface HomeContract {
    interface View : BaseView {
        fun bindData(homeData: HomeData)
    }
}
