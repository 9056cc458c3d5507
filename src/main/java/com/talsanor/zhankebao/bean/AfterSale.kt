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

/** Where the request stands, as the after-sale pages say it. */
fun AfterSale.statusText() = when (status) {
    "1" -> "待审核"
    "2" -> if (type == "1") "退款成功" else "待邮寄"
    "4" -> "已邮寄"
    "5" -> if (type == "1") "退款成功" else "退货成功"
    "6" -> "服务单关闭"
    else -> if (type == "1") "取消退款" else "取消退货"
}
