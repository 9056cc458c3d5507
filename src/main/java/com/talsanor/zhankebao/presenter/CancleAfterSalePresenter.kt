package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.CancleAfterSaleContract

/** Attached by the order lists; their withdrawals go through OrderSelfSalePresenter. */
class CancleAfterSalePresenter : BasePresenter<CancleAfterSaleContract.View>()
