package com.talsanor.zhankebao.bean

/** A comment under a post; [createTime] in epoch seconds. */
class Comment(
    val userName: String? = null,
    val headingImg: String? = null,
    val content: String? = null,
    val createTime: String? = null
)
