/*
 * Articles arrive page by page through bindSxyArticles with isRefresh, while banners come
 * separately through bindBanner; either list may be null.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.SchoolArticle

/** The member home's college articles, paged. */
interface EndorsementVipContract {
    interface View : PullView {
        fun bindSxyArticles(isRefresh: Boolean, goods: List<SchoolArticle>?)
        fun bindBanner(banners: List<Banner>?)
    }
}
