package com.talsanor.zhankebao.bean

import java.io.Serializable

/**
 * An after-sale request of one goods line ([type] "1" refund only, "2" return; [status] "1" in
 * review, "2" approved, "4" sent back, "5" refunded, "6" closed, "7" cancelled), or, in the list
 * of what can still be asked for, an order line without one ([orderGoodsDetails], [goodsNum]).
 */
class AfterSale(
    val id: String? = null,
    val code: String? = null,
    val orderId: String? = null,
    val type: String? = null,
    val status: String? = null,
    val style: String? = null,
    val reason: String? = null,
    val goodsName: String? = null,
    val goodsPrice: String? = null,
    val goodsAmount: String? = null,
    val goodsNum: String? = null,
    val skuName: String? = null,
    val goodsPhoto: String? = null,
    val mallMerchant: OrderSelf.Merchant? = null,
    val orderGoodsDetails: List<OrderSelf.Goods>? = null
) : Serializable
