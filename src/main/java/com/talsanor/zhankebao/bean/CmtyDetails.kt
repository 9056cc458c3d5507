package com.talsanor.zhankebao.bean

/** A community with its member count and members, the creator first. */
class CmtyDetails(
    val cmtyMemberSize: String? = null,
    val cmtyInfo: CmtyInfo? = null,
    val cmtyMembers: List<Member>? = null
) {
    class CmtyInfo(
        val id: String? = null,
        val name: String? = null,
        val address: String? = null,
        val introduce: String? = null,
        val createUid: String? = null
    )

    class Member(val userId: String? = null, val headImg: String? = null)
}
