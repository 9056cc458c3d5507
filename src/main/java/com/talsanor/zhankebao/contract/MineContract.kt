/*
 * The banners arrive as a non-null list through a single callback.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.mvp.base.BaseView

/** The user tab's banner. */
interface MineContract {
    interface View : BaseView {
        fun bindBanner(bean: List<Banner>)
    }
}
