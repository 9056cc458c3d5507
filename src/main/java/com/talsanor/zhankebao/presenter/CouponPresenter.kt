/*
 * Pages through the user's coupons of one status with loadPage.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.UserCoupon
import com.talsanor.zhankebao.contract.CouponContract

class CouponPresenter : BasePresenter<CouponContract.View>() {

    /** [status] "0" usable, "1" used, "2" expired. */
    fun loadCoupons(isRefresh: Boolean, page: Int, status: String) {
        // The lambda only passes the page and its refresh flag to bindCoupons.
        loadPage<UserCoupon>("coupon/list", isRefresh, page, JsonObject().apply { addProperty("status", status) }) {
            view?.bindCoupons(isRefresh, it)
        }
    }
}
