package com.talsanor.zhankebao.bean

/** The user's figures: balance, coupon count and the mini program's picture. */
class UserNumInfo(val balance: String? = null, val coupons: String? = null, val xcxImg: String? = null)
