package com.talsanor.zhankebao.bean

/** The figures of the signed-in user's store: orders and income today, this month and in all, and the team's size. */
class StoreData(
    val todayOrderNum: Int = 0,
    val todayIncome: String? = null,
    val monthOrderNum: Int = 0,
    val monthIncome: String? = null,
    val totalOrderNum: Int = 0,
    val totalIncome: String? = null,
    val teamNum: Int = 0
)
