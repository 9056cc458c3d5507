package com.selnotro.zhankebao.config

/** A sum of money with two decimals; a missing or unreadable one is 0.00. */
fun formatMoney(money: String?): String = String.format("%.2f", money?.toDoubleOrNull() ?: 0.0)
