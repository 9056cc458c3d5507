/*
 * Pages through school/articles with loadPage for the view.
 */
package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.SchoolArticle
import com.talsanor.zhankebao.contract.EndorsementVipContract

class EndorsementVipPresenter : BasePresenter<EndorsementVipContract.View>() {

    fun loadBanner(isRefresh: Boolean, page: Int) {
        // Each page of articles goes to bindSxyArticles with its refresh flag.
        loadPage<SchoolArticle>("school/articles", isRefresh, page) { view?.bindSxyArticles(isRefresh, it) }
    }
}
