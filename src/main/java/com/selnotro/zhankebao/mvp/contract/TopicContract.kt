package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.TopicData
import com.selnotro.zhankebao.mvp.base.PullView

/** The recommended feed of topics and goods, paged. */
interface TopicContract {
    interface View : PullView {
        fun bindTopics(isRefresh: Boolean, data: List<TopicData>?)
    }
}
