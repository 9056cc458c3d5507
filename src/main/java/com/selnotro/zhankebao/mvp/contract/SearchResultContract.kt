/*
 * Search results as a paged goods list; each page is bound, and the pull ends through PullView.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.mvp.base.PullView

interface SearchResultContract {
    interface View : PullView {
        fun bindResult(isRefresh: Boolean, data: List<Commodity>?)
    }
}
