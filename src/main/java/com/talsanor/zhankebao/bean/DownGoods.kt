package com.talsanor.zhankebao.bean

/** One of the user's taken-down goods. */
class DownGoods(
    val id: String? = null,
    val name: String? = null,
    val photo: String? = null,
    val userName: String? = null,
    val headImg: String? = null
)
