package com.talsanor.zhankebao.bean

/** A coupon of the signed-in user: [money] off an order of [minMoney] or more of goods [goodsIds] (comma list), until [endTime] (seconds). */
class UserCoupon(
    val id: String? = null,
    val name: String? = null,
    val money: String? = null,
    val minMoney: String? = null,
    val goodsIds: String? = null,
    val endTime: String? = null,
    /** "0" usable, "1" used, "2" expired. */
    val status: String? = null
)
