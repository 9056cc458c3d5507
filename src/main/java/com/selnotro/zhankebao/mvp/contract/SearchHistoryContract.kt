/*
 * The search screen's two lists, suggested keywords and past searches, either of which may arrive
 * null.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.mvp.base.BaseView

interface SearchHistoryContract {
    interface View : BaseView {
        fun bindKeywordList(keywords: MutableList<String>?)

        fun bindHistory(history: MutableList<String>?)
    }
}
