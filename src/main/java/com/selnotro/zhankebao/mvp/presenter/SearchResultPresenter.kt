package com.selnotro.zhankebao.mvp.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.SearchResultContract

/** The search results' own presenter; the results themselves come through CommodityPresenter. */
class SearchResultPresenter : BasePresenter<SearchResultContract.View>()
