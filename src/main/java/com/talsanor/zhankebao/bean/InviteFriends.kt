package com.talsanor.zhankebao.bean

/** One page of the friends the signed-in user invited. */
class InviteFriends(val friends: List<Friends>? = null) {

    /** An invited friend, with how many goods, life posts and help posts they put up. */
    class Friends(
        val name: String? = null,
        val headimg: String? = null,
        val goodsNum: Int = 0,
        val dongtNum: Int = 0,
        val qiuzNum: Int = 0
    )
}
