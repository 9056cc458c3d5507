package com.selnotro.zhankebao.bean

/**
 * A goods item as the small store lists it: the app's or an outside platform's goods (layoutType
 * "1"), or a user's own goods, with a picture ("2") or a video ("3"). Equal items are the same goods.
 */
data class BaseCommodity(
    val id: String? = null,
    val name: String? = null,
    val title: String? = null,
    val price: String? = null,
    val photo: String? = null,
    val source: String? = null,
    val self: Boolean = false,
    val headimgUrl: String? = null,
    val userName: String? = null,
    val stock: Int = 0,
    val couponMoney: String? = null,
    val gainMoney: String? = null,
    val shopRecommend: String? = null,
    val layoutType: String? = null,
    val layoutTypeForIsVideo: String? = null
)
