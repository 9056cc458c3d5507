package com.talsanor.zhankebao.bean

/** One balance record: the signed amount text, its type and when it happened (epoch seconds). */
class BalanceInfo(
    val id: String? = null,
    val moneyStr: String? = null,
    val typeName: String? = null,
    val createTime: String? = null
)
