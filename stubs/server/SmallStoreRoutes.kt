/*
 * The stub server's small stores: each user's store goods ("shopGoods": userId, goodsId, the tab
 * "type" they were picked on, "0" own goods, "1" the platform's picks, "2" nearby, and "recommend"
 * "1" or "0"), over the rows of "goods". Nearby goods are users' goods whose "lat"/"lng" lie within
 * 5 km of the point asked for (the point comes from the map stand-in's location).
 */
package stub.server

import com.google.gson.JsonObject

class SmallStoreRoutes(private val server: StubServer) {

    fun register() {
        server.route("shop/info") { call ->
            val user = call.requireUser()
            JsonObject().apply {
                addProperty("logo", user.str("headimgUrl"))
                addProperty("name", user.str("nickname"))
                addProperty("phone", user.str("phone"))
                addProperty("linkUrl", "pages/store/index?userId=${user.str("id")}")
            }
        }
        // Store goods of the signed-in user's tab "type", or those store "userId" recommends ("recommend" "1").
        server.route("shop/goods") { call ->
            val rows = if (call.string("recommend") == "1") {
                server.rows("shopGoods").filter { it.str("userId") == call.string("userId") && it.str("recommend") == "1" }
            } else {
                val userId = call.userId()
                server.rows("shopGoods").filter { it.str("userId") == userId && it.str("type") == call.string("type") }
            }
            list(call, rows.reversed().mapNotNull { row -> goods(row.str("goodsId"))?.let { item(it, row.str("recommend")) } })
        }
        server.route("shop/goods/add") { call ->
            val userId = call.userId()
            val ids = call.required("goodsIds", "请选择商品").split(',').filter { it.isNotBlank() }
            for (id in ids) {
                goods(id) ?: throw ApiError(404, "商品不存在")
                if (own(userId, id) == null) server.table("shopGoods").add(JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("goodsId", id)
                    addProperty("type", call.string("type") ?: "0")
                    addProperty("recommend", "0")
                })
            }
            Reply(null, "添加成功")
        }
        server.route("shop/goods/delete") { call ->
            server.table("shopGoods").remove(own(call.userId(), call.required("id", "缺少商品")) ?: throw ApiError(404, "商品不在小店"))
            Reply(null, "已下架")
        }
        server.route("shop/goods/recommend") { call ->
            val row = own(call.userId(), call.required("id", "缺少商品")) ?: throw ApiError(404, "商品不在小店")
            val recommend = if (call.string("recommend") == "1") "1" else "0"
            row.addProperty("recommend", recommend)
            Reply(null, if (recommend == "1") "已推荐" else "已取消推荐")
        }
        server.route("shop/choose/mine") { call ->
            val userId = call.userId()
            list(call, server.rows("goods").filter { it.str("userId") == userId && it.str("status") != "2" }.map { item(it, null) })
        }
        server.route("shop/choose/recommend") { call ->
            val tag = call.required("tag", "缺少标签")
            list(call, server.rows("goods").filter { row ->
                row.str("userId") == null && row.str("status") == "1" && row.getAsJsonArray("tags")?.any { it.asString == tag } == true
            }.map { item(it, null) })
        }
        server.route("shop/choose/near") { call ->
            val lat = call.required("lat", "缺少位置").toDoubleOrNull() ?: throw ApiError(400, "位置有误")
            val lng = call.required("lng", "缺少位置").toDoubleOrNull() ?: throw ApiError(400, "位置有误")
            list(call, server.rows("goods").filter { row ->
                val gLat = row.str("lat")?.toDoubleOrNull()
                val gLng = row.str("lng")?.toDoubleOrNull()
                row.str("userId") != null && row.str("status") != "2" && gLat != null && gLng != null &&
                    Math.hypot((gLat - lat) * 111.0, (gLng - lng) * 111.0 * Math.cos(Math.toRadians(lat))) <= 5.0
            }.map { item(it, null) })
        }
    }

    /** One page of [items] whose name holds the call's "keyWord". */
    private fun list(call: Call, items: List<JsonObject>) =
        call.page(items.filter { call.string("keyWord").isNullOrEmpty() || it.str("name")?.contains(call.string("keyWord")!!) == true })

    private fun goods(id: String?) = server.rows("goods").firstOrNull { it.str("id") == id }

    private fun own(userId: String, goodsId: String) =
        server.rows("shopGoods").firstOrNull { it.str("userId") == userId && it.str("goodsId") == goodsId }

    /** A goods row as BaseCommodity reads it: "1" the platform's goods, "2" a user's goods, "3" a user's video. */
    private fun item(row: JsonObject, recommend: String?) = JsonObject().apply {
        for (key in listOf("id", "name", "price", "photo", "source", "self", "gainMoney")) add(key, row.get(key))
        addProperty("title", row.str("name"))
        addProperty("couponMoney", row.str("couponMoney")?.takeIf { it != "0" })
        addProperty("stock", row.str("stock")?.toIntOrNull() ?: row.getAsJsonArray("skus")?.sumOf { it.asJsonObject.get("stock").asInt } ?: 0)
        val owner = server.user(row.str("userId"))
        addProperty("userName", owner?.str("nickname"))
        addProperty("headimgUrl", owner?.str("headimgUrl"))
        val type = if (owner == null) "1" else if (row.get("isVideo")?.asBoolean == true) "3" else "2"
        addProperty("layoutType", type)
        addProperty("layoutTypeForIsVideo", type)
        addProperty("shopRecommend", recommend)
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
