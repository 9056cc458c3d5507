package com.cps.mvp

import com.selnotro.zhankebao.mvp.base.BaseView

/** Goods of outside shopping platforms: their apps and their HTML details. */
interface CpsContract {
    interface View : BaseView {
        fun bindTaoBaoHtml(html: String?) {
        }
    }
}
