package com.selnotro.zhankebao.bean

/** A temporary upload credential: uploads carry [securityToken] until [expiration] (epoch seconds). */
class OSSToken(
    val accessKeyId: String? = null,
    val securityToken: String? = null,
    val expiration: Long = 0
)
