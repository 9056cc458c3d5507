package com.selnotro.zhankebao.bean

/** What a share carries: a title, a line of text, the link to open and a picture. */
class ShareInfo(
    val title: String? = null,
    val content: String? = null,
    val url: String? = null,
    val image: String? = null
)
