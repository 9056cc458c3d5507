package com.selnotro.zhankebao.bean

/** A flash-sale session: [status] "0" starting soon, "1" started, "2" ended. */
class SaleTime(val code: String? = null, val time: String? = null, val status: String? = null)
