/*
 * Declares the single view callback through which a loaded store's details reach the screen.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.SmallShopInfo

/** The signed-in user's small store. */
interface SmallShopInfoContract {
    interface View : BaseView {
        fun bindShopInfo(info: SmallShopInfo)
    }
}
