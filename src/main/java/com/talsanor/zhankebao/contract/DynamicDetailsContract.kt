package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.Comment
import com.talsanor.zhankebao.bean.DynamicInfo

/** A life or help post with its comments, paged, and commenting. */
interface DynamicDetailsContract {
    interface View : PullView {
        fun bindDetails(data: DynamicInfo)

        fun bindComments(isRefresh: Boolean, comments: MutableList<Comment>?)

        fun postCommentsSuccess()
    }
}
