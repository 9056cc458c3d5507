package com.selnotro.zhankebao.bean

/** A topic: a titled set of goods. */
class TopicDetails(
    val id: String? = null,
    val title: String? = null,
    val photo: String? = null,
    val describes: String? = null,
    val labels: List<String>? = null,
    val goods: List<Commodity>? = null
)
