package com.selnotro.zhankebao.bean

/** What becoming a VIP costs ([upgradeMoney]) and what it would save on the ticked goods ([reduceMoney]). */
class UpgradeData {
    var upgradeMoney: String? = null
    var reduceMoney: String? = null
}
