package com.talsanor.zhankebao.bean

/**
 * One order with its goods lines, shipping address and sums. [leftOverTime] is the time left to
 * pay (unpaid) or to confirm receipt (shipped); [mchKf] and [im] are the chat ids of the seller.
 */
class OrderInfo(
    val info: Info? = null,
    val goods: List<OrderGoods>? = null,
    val recAddress: RecAddress? = null,
    val mchKf: Kf? = null,
    val im: Kf? = null,
    val userProfitMoney: String? = null,
    val leftOverTime: String? = null,
    val afterSaleStatus: String? = null
) {
    class Info(
        val id: String? = null,
        val code: String? = null,
        val status: String? = null,
        val userId: String? = null,
        val mchUserId: String? = null,
        val expressType: String? = null,
        val orderMoney: String? = null,
        val freightMoney: String? = null,
        val balanceMoney: String? = null,
        val yhMoney: String? = null,
        val coinMoney: String? = null,
        val payMoney: String? = null,
        val remarksUser: String? = null,
        val orderTime: String? = null,
        val payTime: String? = null,
        val mallMerchant: OrderSelf.Merchant? = null
    )

    class OrderGoods(
        val goodsId: String? = null,
        val goodsSkuId: String? = null,
        val goodsName: String? = null,
        val skuName: String? = null,
        val goodsPhoto: String? = null,
        val price: String? = null,
        val amount: String? = null,
        val subtotal: String? = null
    )

    class RecAddress(val userName: String? = null, val phone: String? = null, val totalAddress: String? = null)

    class Kf(val identifier: String? = null)
}
