package com.selnotro.zhankebao.bean

/** A banner picture; a tap does what [type] says ("web": open [url], "eleme", "invite"). */
class Banner(
    val id: String? = null,
    val photo: String? = null,
    val title: String? = null,
    val type: String? = null,
    val url: String? = null
)
