package com.talsanor.zhankebao.bean

/** One period's income: settled [income], and orders with their estimated income, own and team. */
class BalanceSummary(
    val income: String? = null,
    val myOrderNum: Int = 0,
    val myOrderYjIncome: String? = null,
    val teamOrderNum: Int = 0,
    val teamOrderYjIncome: String? = null
)
