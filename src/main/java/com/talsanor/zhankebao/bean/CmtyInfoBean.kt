package com.talsanor.zhankebao.bean

import com.selnotro.zhankebao.bean.Banner

/** The member home's figures: money earned, team size, VIP members of the gold goal, and its banners. */
class CmtyInfoBean(
    val accumulativeMoney: String? = null,
    val teamNum: String? = null,
    val numerator: String? = null,
    val denominator: String? = null,
    val topBanners: List<Banner>? = null
)
