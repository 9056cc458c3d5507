package com.talsanor.zhankebao.bean

import java.io.Serializable

/**
 * One order in an order list, for its buyer or its seller. [status]: "1" unpaid, "3" paid, "5"
 * shipped, "7" finished, "9" cancelled, "11" closed; [evaluateStatus] "0" while a line is not yet
 * reviewed; [orderSource] "1" for the mall, "2" for a community seller, "3" an outside platform
 * ([platform], with the [rebateMoney] it earns), "4" a credit-card application (with its reward).
 */
class OrderSelf(
    val id: String = "",
    val orderId: String? = null,
    val code: String? = null,
    val status: String? = null,
    val orderMoney: String? = null,
    val goodsNum: String? = null,
    val goodsLen: String? = null,
    val evaluateStatus: String? = null,
    val expressType: String? = null,
    val orderSource: String? = null,
    val orderTime: String? = null,
    val platform: String? = null,
    val rebateMoney: String? = null,
    val mallMerchant: Merchant? = null,
    val orderGoodsDetails: MutableList<Goods>? = null
) {
    /** One goods line of an order. */
    class Goods(
        val goodsId: String? = null,
        val goodsSkuId: String? = null,
        val goodsName: String? = null,
        val skuName: String? = null,
        val goodsPhoto: String? = null,
        val price: String? = null,
        val amount: String? = null
    ) : Serializable

    /** The store that sells the order. */
    class Merchant(val name: String? = null, val logo: String? = null) : Serializable
}
