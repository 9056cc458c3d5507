/*
 * A paged list of Evaluates order lines for the review screen; a page may be null.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Evaluates

interface EvaluatesContract {
    interface View : PullView {
        fun bindData(isRefresh: Boolean, goods: MutableList<Evaluates>?)
    }
}
