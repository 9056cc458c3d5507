package com.talsanor.zhankebao.bean

/** A member of the signed-in user's team; [identity] "1" a VIP member (president). */
class TeamMember(
    val id: String? = null,
    val nickname: String? = null,
    val headimgUrl: String? = null,
    val phone: String? = null,
    val identity: String? = null
)
