package com.selnotro.zhankebao.bean

/** A buyer's review of a goods item. */
class CommodityEvaluate(
    val id: String? = null,
    val userName: String? = null,
    val headimgUrl: String? = null,
    val star: Int = 5,
    val content: String? = null,
    val photos: List<Picture>? = null,
    val createTime: String? = null
)
