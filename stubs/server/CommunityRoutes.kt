/*
 * The stub server's communities ("communities": name, address, place, intro and creator) and the
 * follow lists. A user's community is the "cmtyId" on the user, so a community's members are the
 * users that carry its id, the creator first. Follows are collections of type "2" (a user follows
 * the user "targetId").
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class CommunityRoutes(private val server: StubServer) {

    fun register() {
        // Creates a community (no "id") with the user as its creator, or saves the creator's
        // community "id": {name, address, lng, lat, introduce}; a null lng, lat or intro keeps the old one.
        server.route("community/save") { call ->
            val user = call.requireUser()
            val userId = call.userId()
            val name = call.required("name", "请输入社区名称")
            val address = call.required("address", "请选择社区地址")
            val id = call.string("id")
            val row = if (id == null) {
                val own = user.str("cmtyId")?.let { community(it) }
                if (own?.str("createUid") == userId) throw ApiError(400, "请先退出你创建的社区")
                JsonObject().apply {
                    addProperty("id", "c" + (server.rows("communities").mapNotNull { it.str("id")?.drop(1)?.toIntOrNull() }.maxOrNull() ?: 0).plus(1))
                    addProperty("createUid", userId)
                    addProperty("introduce", "")
                    server.table("communities").add(this)
                }
            } else {
                community(id).also { if (it.str("createUid") != userId) throw ApiError(403, "只有社区创建者可以修改") }
            }
            row.addProperty("name", name)
            row.addProperty("address", address)
            for (key in listOf("lng", "lat", "introduce")) call.string(key)?.let { row.addProperty(key, it) }
            if (id == null) user.addProperty("cmtyId", row.str("id"))
            Reply(JsonObject().apply { addProperty("code", row.str("id")) }, if (id == null) "创建成功" else "修改成功")
        }
        server.route("community/details") { call ->
            val row = community(call.required("cmtyId", "还没有加入社区"))
            val members = members(row)
            JsonObject().apply {
                addProperty("cmtyMemberSize", members.size.toString())
                add("cmtyInfo", row.deepCopy())
                add("cmtyMembers", JsonArray().apply {
                    members.forEach { add(JsonObject().apply { addProperty("userId", it.str("id")); addProperty("headImg", it.str("headimgUrl")) }) }
                })
            }
        }
        // The user leaves community "cmtyId"; a creator may leave only when alone, and the community goes.
        server.route("community/quit") { call ->
            val user = call.requireUser()
            val row = community(call.required("cmtyId", "还没有加入社区"))
            if (user.str("cmtyId") != row.str("id")) throw ApiError(400, "你不在这个社区")
            if (row.str("createUid") == user.str("id")) {
                if (members(row).size > 1) throw ApiError(400, "社区还有其他成员，不能退出")
                server.table("communities").remove(row)
            }
            user.add("cmtyId", null)
            Reply(null, "已退出社区")
        }
        server.route("community/members") { call ->
            call.page(members(community(call.required("cmtyId", "还没有加入社区"))).map { fans(it) })
        }
        // The creator removes the member "userId" from the community.
        server.route("community/member/remove") { call ->
            val userId = call.userId()
            val row = call.requireUser().str("cmtyId")?.let { community(it) }
            if (row?.str("createUid") != userId) throw ApiError(403, "只有社区创建者可以移出成员")
            val member = server.user(call.required("userId", "请选择成员"))
            if (member == null || member.str("cmtyId") != row.str("id") || member.str("id") == userId) {
                throw ApiError(400, "该用户不是社区成员")
            }
            member.add("cmtyId", null)
            Reply(null, "移出成功")
        }
        // "type" "1": whom the user follows; "2": who follows the user.
        server.route("follow/list") { call ->
            val userId = call.userId()
            val follows = server.rows("collections").filter { it.str("type") == "2" }
            val ids = when (call.string("type")) {
                "1" -> follows.filter { it.str("userId") == userId }.mapNotNull { it.str("targetId") }
                "2" -> follows.filter { it.str("targetId") == userId }.mapNotNull { it.str("userId") }
                else -> throw ApiError(400, "没有这种列表")
            }
            call.page(ids.mapNotNull { server.user(it) }.map { fans(it) })
        }
    }

    private fun community(id: String) =
        server.rows("communities").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "社区不存在")

    private fun members(row: JsonObject) = server.rows("users").filter { it.str("cmtyId") == row.str("id") }
        .sortedBy { if (it.str("id") == row.str("createUid")) 0 else 1 }

    /** A user as a list row: name, avatar and the counts of their goods, life posts and help posts. */
    private fun fans(user: JsonObject) = JsonObject().apply {
        val id = user.str("id")
        addProperty("userId", id)
        addProperty("name", user.str("nickname"))
        addProperty("headImg", user.str("headimgUrl"))
        addProperty("goodsNum", server.rows("goods").count { it.str("userId") == id })
        addProperty("dynamicNum", server.rows("posts").count { it.str("userId") == id && it.str("kind") == "life" })
        addProperty("forHelpNum", server.rows("posts").count { it.str("userId") == id && it.str("kind") == "help" })
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
