/*
 * The stub server's goods endpoints: goods lists (by keyword, platform, tag, category or store,
 * sorted and paged), one goods item's details with its SKUs, coupons and collect state, stores,
 * flash-sale sessions and their reminders, search history and suggestions, collections, shares,
 * the cart's add, customer service and the links that open an outside shopping app. A user's own
 * goods (with a "userId") have the user for seller: their address and IM account.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

class GoodsRoutes(private val server: StubServer) {

    fun register() {
        // keyword, source, tag, categoryId, mchUserId filter; orderType "sale" | "price" (order 0
        // rising, 1 falling) | "reward" sorts; goods taken down (status "2") are left out.
        server.route("goods/list") { call ->
            val keyword = call.string("keyword").orEmpty().trim()
            var rows = server.rows("goods").filter { it.str("status") != "2" }
                .filter { keyword.isEmpty() || it.str("name").orEmpty().contains(keyword, ignoreCase = true) }
            for (key in listOf("source", "categoryId", "mchUserId")) {
                val value = call.string(key)?.takeIf { it.isNotEmpty() } ?: continue
                // A category takes in the goods of the categories under it.
                val ids = if (key == "categoryId") server.rows("categories").filter { it.str("parentId") == value }.map { it.str("id") } + value else listOf(value)
                rows = rows.filter { (if (key == "source") source(it) else it.str(key)) in ids }
            }
            call.string("goodsIds")?.let { ids -> rows = rows.filter { it.str("id") in ids.split(',') } }
            call.string("tag")?.takeIf { it.isNotEmpty() }?.let { tag ->
                rows = rows.filter { row -> row.getAsJsonArray("tags")?.any { it.asString == tag } == true }
            }
            rows = when (call.string("orderType")) {
                "sale" -> rows.sortedByDescending { it.get("saleNum")?.asInt ?: 0 }
                "price" -> if (call.string("order") == "0") rows.sortedBy { money(it.str("price")) }
                else rows.sortedByDescending { money(it.str("price")) }
                "reward" -> rows.sortedByDescending { money(it.str("gainMoney")) }
                else -> rows
            }
            call.page(rows.map { commodity(it, call.user) })
        }
        server.route("goods/details") { call -> details(goods(call.required("id", "缺少商品 id")), call.user) }
        // The reviews of one goods item, newest first.
        server.route("goods/evaluations") { call ->
            val id = call.required("id", "缺少商品 id")
            call.page(server.rows("evaluations").filter { it.str("goodsId") == id }
                .sortedByDescending { it.str("createTime")?.toLongOrNull() ?: 0 }
                .map { row ->
                    JsonObject().apply {
                        val user = server.user(row.str("userId"))
                        addProperty("id", row.str("id"))
                        addProperty("userName", user?.str("nickname"))
                        addProperty("headimgUrl", user?.str("headimgUrl"))
                        addProperty("star", row.get("star")?.asInt ?: 5)
                        addProperty("content", row.str("content"))
                        add("photos", pictures(row.str("photos")))
                        addProperty("createTime", row.str("createTime"))
                    }
                })
        }
        server.route("store/info") { call ->
            val id = call.required("mchUserId", "缺少店铺 id")
            val store = server.rows("stores").firstOrNull { it.str("mchUserId") == id } ?: throw ApiError(404, "店铺不存在")
            store.deepCopy().apply {
                addProperty("goodsNum", server.rows("goods").count { it.str("mchUserId") == id && it.str("status") != "2" })
                addProperty("haveCollection", collected(call.user, "4", id))
            }
        }
        server.route("sale/sessions") { server.table("saleSessions") }
        // The goods of session "code", each with its sale state and the user's reminder.
        server.route("sale/goods") { call ->
            val session = session(call.required("code", "缺少场次"))
            call.page(session.getAsJsonArray("goods").map { it.asJsonObject }.map { sale ->
                commodity(goods(sale.str("goodsId")), call.user).apply {
                    addProperty("rushBuyStatus", session.str("status"))
                    addProperty("rushBuyRatio", sale.str("ratio"))
                    addProperty("rushBuyRemind", reminded(call.user, sale.str("goodsId")))
                }
            })
        }
        // Sets ("remind" true) or cancels a reminder; only a session not yet started takes one.
        server.route("sale/remind") { call ->
            val userId = call.userId()
            val goodsId = call.required("goodsId", "缺少商品 id")
            val session = session(call.required("timeCode", "缺少场次"))
            if (session.getAsJsonArray("goods").none { it.asJsonObject.str("goodsId") == goodsId }) throw ApiError(404, "该场次没有这个商品")
            if (session.str("status") != "0") throw ApiError(2101, "抢购已开始，无需提醒")
            val remind = call.string("remind") == "true"
            server.table("reminders").removeAll { it.asJsonObject.str("userId") == userId && it.asJsonObject.str("goodsId") == goodsId }
            if (remind) server.table("reminders").add(JsonObject().apply {
                addProperty("userId", userId)
                addProperty("goodsId", goodsId)
                addProperty("timeCode", session.str("code"))
            })
            Reply(remind, if (remind) "已设置提醒" else "已取消提醒")
        }
        // The signed-in user's keywords (a guest's under "guest"), latest first.
        server.route("search/history") { call ->
            val owner = call.user?.str("id") ?: "guest"
            JsonArray().apply {
                server.rows("searchHistory").filter { it.str("userId") == owner }
                    .map { it.str("keyword") }.reversed().forEach { add(it) }
            }
        }
        server.route("search/history/add") { call ->
            val owner = call.user?.str("id") ?: "guest"
            val keyword = call.required("keyword", "请输入搜索内容").trim()
            server.table("searchHistory").removeAll { it.asJsonObject.str("userId") == owner && it.asJsonObject.str("keyword") == keyword }
            server.table("searchHistory").add(JsonObject().apply {
                addProperty("userId", owner)
                addProperty("keyword", keyword)
            })
            null
        }
        server.route("search/history/clear") { call ->
            val owner = call.user?.str("id") ?: "guest"
            server.table("searchHistory").removeAll { it.asJsonObject.str("userId") == owner }
            null
        }
        // Names of goods on sale that hold "keyword", at most ten.
        server.route("search/suggest") { call ->
            val keyword = call.string("keyword").orEmpty().trim()
            JsonArray().apply {
                if (keyword.isNotEmpty()) server.rows("goods").filter { it.str("status") != "2" }
                    .mapNotNull { it.str("name") }.filter { it.contains(keyword, ignoreCase = true) }
                    .distinct().take(10).forEach { add(it) }
            }
        }
        // Collects ("collect" true) or drops item "id" of "type" ("3" goods, "4" store, ...).
        server.route("collect/change") { call ->
            val userId = call.userId()
            val type = call.required("type", "缺少收藏类型")
            val id = call.required("id", "缺少收藏对象")
            val collect = call.string("collect") == "true"
            server.table("collections").removeAll {
                it.asJsonObject.str("userId") == userId && it.asJsonObject.str("type") == type && it.asJsonObject.str("targetId") == id
            }
            if (collect) server.table("collections").add(JsonObject().apply {
                addProperty("userId", userId)
                addProperty("type", type)
                addProperty("targetId", id)
                addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
            })
            Reply(collect, if (collect) "收藏成功" else "取消收藏成功")
        }
        // The share of a goods item: its name, what sharing earns, and a link that carries the sharer.
        server.route("share/goods") { call ->
            val row = goods(call.required("id", "缺少商品 id"))
            JsonObject().apply {
                addProperty("title", row.str("name"))
                addProperty("content", "分享赚¥${money(row.str("gainMoney")).setScale(2)}，好友购买立省¥${money(row.str("economizeMoney")).setScale(2)}")
                addProperty("url", "${call.host}/share/goods?id=${row.str("id")}&inviter=${call.userId()}")
                addProperty("image", row.str("photo"))
            }
        }
        // Adds "amount" of SKU "skuId" to the signed-in user's cart, within its stock.
        server.route("cart/add") { call ->
            val userId = call.userId()
            val row = goods(call.required("goodsId", "缺少商品 id"))
            val skuId = call.required("skuId", "请选择规格")
            val sku = row.getAsJsonArray("skus")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == skuId }
                ?: throw ApiError(404, "规格不存在")
            val amount = call.int("amount", 1).coerceAtLeast(1)
            val line = server.rows("cartItems").firstOrNull { it.str("userId") == userId && it.str("goodsSkuId") == skuId }
            val total = amount + (line?.get("amount")?.asInt ?: 0)
            if (total > (sku.get("stock")?.asInt ?: 0)) throw ApiError(2201, "库存不足")
            if (line != null) line.addProperty("amount", total) else server.table("cartItems").add(JsonObject().apply {
                addProperty("userId", userId)
                addProperty("goodsId", row.str("id"))
                addProperty("goodsSkuId", skuId)
                addProperty("amount", total)
            })
            Reply(total, "已加入购物车")
        }
        // A topic with its goods.
        server.route("topic/details") { call ->
            val id = call.required("id", "缺少专题 id")
            val topic = server.rows("topics").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "专题不存在")
            topic.deepCopy().apply {
                remove("goodsIds")
                add("goods", JsonArray().apply {
                    topic.getAsJsonArray("goodsIds").forEach { add(commodity(goods(it.asString), call.user)) }
                })
            }
        }
        server.route("service/contact") { server.state.getAsJsonObject("customerService") }
        // The address that opens the goods item in its platform's app.
        server.route("cps/link") { call ->
            val row = goods(call.required("id", "缺少商品 id"))
            val base = server.state.getAsJsonObject("cpsLinks").get(source(row))?.asString ?: throw ApiError(400, "该商品不能跳转")
            JsonObject().apply { addProperty("url", base + row.str("id")) }
        }
        server.route("cps/eleme") { JsonObject().apply { addProperty("url", server.state.getAsJsonObject("cpsLinks").get("eleme").asString) } }
        // The HTML details of a Taobao goods item.
        server.route("cps/html") { call -> goods(call.required("id", "缺少商品 id")).str("details") }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun money(value: String?) = value?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    /** A goods row without a source is a user's own post, a community goods item. */
    private fun source(row: JsonObject) = row.str("source") ?: "cmty"

    private fun goods(id: String?) = server.rows("goods").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "商品不存在")

    private fun session(code: String) = server.rows("saleSessions").firstOrNull { it.str("code") == code } ?: throw ApiError(404, "场次不存在")

    private fun collected(user: JsonObject?, type: String, id: String?) = user != null && server.rows("collections").any {
        it.str("userId") == user.str("id") && it.str("type") == type && it.str("targetId") == id
    }

    private fun reminded(user: JsonObject?, goodsId: String?) =
        user != null && server.rows("reminders").any { it.str("userId") == user.str("id") && it.str("goodsId") == goodsId }

    private fun pictures(paths: String?) = JsonArray().apply {
        paths.orEmpty().split(',').filter { it.isNotEmpty() }.forEach { add(JsonObject().apply { addProperty("pathUrl", it); addProperty("type", "image") }) }
    }

    /** A goods row as a list shows it. */
    fun commodity(row: JsonObject, user: JsonObject?) = JsonObject().apply {
        for (key in listOf("id", "name", "photo", "price", "priceMarket", "couponMoney", "gainMoney", "mchUserId", "saleNum")) add(key, row.get(key))
        addProperty("source", source(row))
        addProperty("shopId", row.str("mchUserId"))
        addProperty("self", row.get("self")?.asBoolean ?: false)
        add("labels", row.get("labels") ?: JsonArray())
        addProperty("rushBuyRemind", reminded(user, row.str("id")))
    }

    /** One goods item with its SKUs, coupons, seller, collect state, flash sale and like goods. */
    private fun details(row: JsonObject, user: JsonObject?): JsonObject {
        val id = row.str("id")
        val session = server.rows("saleSessions").firstOrNull { s ->
            s.str("status") != "2" && s.getAsJsonArray("goods").any { it.asJsonObject.str("goodsId") == id }
        }
        val store = server.rows("stores").firstOrNull { it.str("mchUserId") == row.str("mchUserId") }
            ?: server.user(row.str("userId"))?.let { seller -> row.deepCopy().apply { addProperty("kfIdentifier", seller.str("id")) } }
        val info = row.deepCopy().apply {
            server.user(row.str("userId"))?.let { addProperty("userName", it.str("nickname")); addProperty("userHead", it.str("headimgUrl")) }
            remove("skus"); remove("coupons"); remove("upgrade"); remove("tags")
            addProperty("source", source(row))
            addProperty("userId", row.str("mchUserId") ?: row.str("userId"))
            add("photos", pictures(row.str("photos")))
            add("videoFile", row.str("video")?.let { JsonObject().apply { addProperty("pathUrl", it); addProperty("type", "video") } })
            addProperty("rushBuy", session != null)
            addProperty("rushBuyStatus", session?.str("status"))
            addProperty("timeCode", session?.str("code"))
            addProperty("startTimeStr", session?.let { "${it.str("time")} 开抢" })
            addProperty("rushBuyRemind", reminded(user, id))
        }
        return JsonObject().apply {
            add("info", info)
            add("skus", row.get("skus") ?: JsonArray())
            add("coupons", row.get("coupons") ?: JsonArray())
            add("upgrade", row.get("upgrade"))
            add("merchant", store)
            add("mchKf", store?.let { JsonObject().apply { addProperty("identifier", it.str("kfIdentifier")) } })
            addProperty("haveCollection", collected(user, "3", id))
            add("recommends", JsonArray().apply {
                server.rows("goods").filter { it.str("id") != id && it.str("status") != "2" && source(it) == source(row) }
                    .take(6).forEach { add(commodity(it, user)) }
            })
        }
    }
}
