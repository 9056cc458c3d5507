package com.selnotro.zhankebao.bean

/** An entry of the recommended feed: a topic ([type] 1) or a goods item. */
class TopicData(
    val id: String? = null,
    val type: Int = 0,
    val title: String? = null,
    val photo: String? = null,
    val labels: List<String>? = null,
    val source: String? = null,
    val couponMoney: String? = null,
    val gainMoney: String? = null,
    val describes: String? = null,
    val saleNum: Int = 0
)
