package com.talsanor.zhankebao.bean

/** A user in a member, follow or fan list, with the counts of their goods, posts and help posts. */
class Fans(
    val userId: String? = null,
    val name: String? = null,
    val headImg: String? = null,
    val goodsNum: Int = 0,
    val dynamicNum: Int = 0,
    val forHelpNum: Int = 0
)
