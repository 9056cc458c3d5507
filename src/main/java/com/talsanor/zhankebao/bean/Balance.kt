package com.talsanor.zhankebao.bean

/** The wallet: [balance] held, [totalBalance] earned in all, [canWithdrawal] and [unsettled] income. */
class Balance(
    val balance: String? = null,
    val totalBalance: String? = null,
    val canWithdrawal: String? = null,
    val unsettled: String? = null
)
