package com.talsanor.zhankebao.bean

import com.selnotro.zhankebao.bean.Picture

/** One after-sale request in full: see [AfterSale] for type and status; [reply] is the seller's answer. */
class AfterSaleDetails(
    val id: String? = null,
    val orderId: String? = null,
    val type: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val goodsName: String? = null,
    val goodsAmount: String? = null,
    val money: String? = null,
    val reasonType: String? = null,
    val reason: String? = null,
    val photoList: List<Picture>? = null,
    val reply: Reply? = null
) {
    class Reply(val reason: String? = null, val recAddress: String? = null, val photoList: List<Picture>? = null)
}

/** The seller's answer: its note, and the address to send a return to. */
fun AfterSaleDetails.replyText() = reply?.let { "卖家回复：${it.reason}" + (it.recAddress?.let { a -> "\n退货地址：$a" } ?: "") }
