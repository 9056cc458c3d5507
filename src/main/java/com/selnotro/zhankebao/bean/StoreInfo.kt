package com.selnotro.zhankebao.bean

/** A merchant's store. */
class StoreInfo(
    val mchUserId: String? = null,
    val mchName: String? = null,
    val mchLogo: String? = null,
    val address: String? = null,
    val goodsNum: Int = 0,
    val haveCollection: Boolean = false
)
