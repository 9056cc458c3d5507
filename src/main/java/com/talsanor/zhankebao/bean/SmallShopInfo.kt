package com.talsanor.zhankebao.bean

/** The owner of a small store, and the store's path in its mini program. */
class SmallShopInfo(
    val logo: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val linkUrl: String? = null
)
