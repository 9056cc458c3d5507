package com.talsanor.zhankebao.bean

import java.io.Serializable

/** One goods line of an order as the review list shows it; [goodEvaluateStatus] "0" is not yet reviewed. */
class Evaluates(
    val orderId: String? = null,
    val goodsId: String? = null,
    val goodsSkuId: String? = null,
    val goodsName: String? = null,
    val skuName: String? = null,
    val goodsPhoto: String? = null,
    val amount: String? = null,
    val goodEvaluateStatus: String? = null
) : Serializable
