package com.talsanor.zhankebao.bean

import java.io.Serializable

/** What the after-sale form starts from: one goods line of an order, and [saleId] when an existing request is edited. */
class SaleInfo(
    val orderId: String? = null,
    val goodsName: String? = null,
    val goodsSkuName: String? = null,
    val goodsPrice: String? = null,
    val goodsNum: String? = null,
    val goodsPhoto: String? = null,
    val goodsId: String? = null,
    val goodsSkuId: String? = null,
    val saleId: String? = null,
    val phone: String? = null
) : Serializable
