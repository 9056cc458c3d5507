package com.selnotro.zhankebao.bean

import java.io.Serializable

/** The signed-in user, as login returns it; [token] goes with every request. */
class UserInfo(
    val id: String? = null,
    val token: String? = null,
    val phone: String? = null,
    val nickname: String? = null,
    val headimgUrl: String? = null,
    /** "1" a president (VIP member), "0" an ordinary member. */
    val identity: String? = null,
    var cmtyId: String? = null
) : Serializable
