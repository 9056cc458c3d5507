package com.talsanor.zhankebao.bean

/** Where a return goes, the seller's note, and the milliseconds left to send it ([time]). */
class ExpressInfoBean(
    val recName: String? = null,
    val recPhone: String? = null,
    val recAddress: String? = null,
    val reason: String? = null,
    val time: String? = null
)
