/* The stub server's invitation endpoints: the rewards, the invited friends, the reward notices and the invitation links. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class InviteRoutes(private val server: StubServer) {

    fun register() {
        server.route("invite/info") { server.state.getAsJsonObject("inviteReward") }
        // The users the signed-in user invited ("inviterId"), paged, each with how much they posted.
        server.route("invite/friends") { call ->
            val userId = call.userId()
            val friends = server.rows("users").filter { it.get("inviterId")?.takeUnless { v -> v.isJsonNull }?.asString == userId }
                .map { user ->
                    val id = user.get("id").asString
                    JsonObject().apply {
                        addProperty("name", user.get("nickname").asString)
                        addProperty("headimg", user.get("headimgUrl").asString)
                        addProperty("goodsNum", count("goods", id))
                        addProperty("dongtNum", count("life", id))
                        addProperty("qiuzNum", count("help", id))
                    }
                }
            JsonObject().apply { add("friends", call.page(friends)) }
        }
        // The latest invitation rewards paid out, newest first.
        server.route("invite/notices") {
            JsonArray().apply {
                server.rows("balanceRecords").filter { it.get("typeName").asString == "邀请奖励" }
                    .sortedByDescending { it.get("createTime").asLong }.take(10)
                    .forEach { add("${server.user(it.get("userId").asString)?.get("nickname")?.asString} 获得邀请奖励${it.get("money").asString}元") }
            }
        }
        // The signed-in user's link: "president" invites a VIP member, "friend" a new user.
        server.route("share/invite") { call ->
            val user = call.requireUser()
            val type = call.string("type") ?: "friend"
            val nickname = user.get("nickname").asString
            JsonObject().apply {
                addProperty("title", if (type == "president") "$nickname 邀请你成为展客宝VIP会员" else "$nickname 邀请你加入展客宝")
                addProperty("content", "购物省钱，分享赚钱，注册即得新人奖励")
                addProperty("url", "${call.host}/invite?type=$type&code=${user.get("id").asString}")
                addProperty("image", user.get("headimgUrl").asString)
            }
        }
    }

    /** How many posts of [kind] the user put up. */
    private fun count(kind: String, userId: String) =
        server.rows("posts").count { it.get("userId").asString == userId && it.get("kind").asString == kind }
}
