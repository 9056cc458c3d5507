/*
 * A paged list of the user's coupons; each page may be null and carries isRefresh.
 */
package com.talsanor.zhankebao.contract

import com.selnotro.zhankebao.mvp.base.PullView
import com.talsanor.zhankebao.bean.UserCoupon

interface CouponContract {
    interface View : PullView {
        fun bindCoupons(isRefresh: Boolean, coupons: MutableList<UserCoupon>?)
    }
}
