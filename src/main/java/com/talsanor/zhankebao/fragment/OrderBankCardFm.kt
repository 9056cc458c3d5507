package com.talsanor.zhankebao.fragment

import com.talsanor.zhankebao.bean.OrderSelf

/** The buyer's credit-card applications made through the app: the bank, the card, the review and the reward. */
class OrderBankCardFm : OrderUnionFm() {

    override val source = "card"

    override fun statusText(status: String?) = when (status) {
        "1" -> "审核中"
        "7" -> "已核卡"
        else -> "未通过"
    }

    override fun moneyText(bean: OrderSelf) = "核卡奖励 ¥${bean.rebateMoney}"
}
