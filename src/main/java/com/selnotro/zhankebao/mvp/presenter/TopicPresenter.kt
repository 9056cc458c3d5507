/*
 * Loads one page of topics through loadPage and hands them to the view with the refresh flag, so
 * the view can replace or append.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.selnotro.zhankebao.bean.TopicData
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.TopicContract

class TopicPresenter : BasePresenter<TopicContract.View>() {

    fun loadTopics(isRefresh: Boolean, page: Int) {
        loadPage<TopicData>("topic/list", isRefresh, page) { view?.bindTopics(isRefresh, it) }
    }
}
