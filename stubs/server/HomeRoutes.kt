/*
 * The stub server's home endpoints: the home tab (banners, menus, the category tabs, the flash sale
 * on now, good goods), the recommended feed of topics, categories by parent, and the user tab (the
 * user, the user's figures, its banner, a web token, the tutor's WeChat number).
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalTime

class HomeRoutes(private val server: StubServer) {

    private val goods = GoodsRoutes(server)

    fun register() {
        server.route("home/data") { call ->
            val home = server.state.getAsJsonObject("home")
            val onSale = server.rows("saleSessions").firstOrNull { it.str("status") == "1" }
            JsonObject().apply {
                add("topIcon", home.getAsJsonObject("topIcon").deepCopy().apply { addProperty("url", call.host + str("url")) })
                add("funNavs", home.get("funNavs"))
                add("topBanners", banners("home", call.host))
                add("zkbTopBanners", banners("home", call.host))
                add("topBannersBg", banners("bg", call.host))
                add("goodsTypes", JsonArray().apply {
                    add(JsonObject().apply { addProperty("id", "tj"); addProperty("name", "推荐") })
                    children(null).forEach { add(it) }
                })
                add("timeRushBuy", onSale?.let { session ->
                    JsonObject().apply {
                        addProperty("scene", "${session.str("time")} 场")
                        // The session on now ends with the hour.
                        addProperty("countdownSecond", 3600 - LocalTime.now().toSecondOfDay() % 3600)
                        addProperty("code", session.str("code"))
                        add("goods", JsonArray().apply {
                            session.getAsJsonArray("goods").forEach { sale -> add(goods.commodity(row(sale.asJsonObject.str("goodsId")), call.user)) }
                        })
                    }
                })
                add("goodGoods", JsonArray().apply {
                    server.rows("goods").filter { row -> row.str("status") != "2" && row.getAsJsonArray("tags")?.any { it.asString == "nice" } == true }
                        .forEach { add(goods.commodity(it, call.user)) }
                })
            }
        }
        // Topics first, then the recommended goods ("tj"), as feed entries, paged.
        server.route("topic/list") { call ->
            val topics = server.rows("topics").map { row ->
                JsonObject().apply { for (key in listOf("id", "type", "title", "photo", "describes", "labels")) add(key, row.get(key)) }
            }
            val recommended = server.rows("goods").filter { row -> row.str("status") != "2" && row.getAsJsonArray("tags")?.any { it.asString == "tj" } == true }
                .map { goods.commodity(it, call.user).apply { addProperty("type", 0); add("title", get("name")); add("describes", get("price")) } }
            call.page(topics + recommended)
        }
        // The categories under "parentId" (none: the top level), each with its children.
        server.route("category/list") { call ->
            JsonArray().apply { children(call.string("parentId")?.takeIf { it.isNotEmpty() }).forEach { add(it) } }
        }
        server.route("user/info") { call -> server.publicUser(call.requireUser()) }
        // The user's balance (the records' sum) and usable coupons.
        server.route("user/num") { call ->
            val userId = call.userId()
            val now = System.currentTimeMillis() / 1000
            JsonObject().apply {
                addProperty("balance", server.rows("balanceRecords").filter { it.str("userId") == userId }
                    .fold(BigDecimal.ZERO) { total, row -> total + BigDecimal(row.str("money")) }.setScale(2).toPlainString())
                addProperty("coupons", server.rows("userCoupons").count {
                    it.str("userId") == userId && !it.get("used").asBoolean && it.get("createTime").asLong + it.get("validDays").asLong * 86400 >= now
                }.toString())
                addProperty("xcxImg", "${call.host}/files/html/return_agreement.html")
            }
        }
        server.route("mine/banner") { call -> banners("mine", call.host) }
        server.route("user/webToken") { call -> "web-" + call.userId() + "-" + java.util.UUID.randomUUID() }
        server.route("user/tutor") { call ->
            call.requireUser()
            JsonObject().apply { add("weixinNum", server.state.getAsJsonObject("customerService").get("qqorweixinStr")) }
        }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun row(id: String?) = server.rows("goods").first { it.str("id") == id }

    /** The banners shown at [place], their own pages ("/files/...") as addresses on [host]. */
    private fun banners(place: String, host: String) = JsonArray().apply {
        server.rows("banners").filter { it.str("place") == place }.forEach { row ->
            add(row.deepCopy().apply { str("url")?.takeIf { it.startsWith("/") }?.let { addProperty("url", host + it) } })
        }
    }

    private fun children(parentId: String?): List<JsonObject> = server.rows("categories").filter { it.str("parentId") == parentId }.map { row ->
        JsonObject().apply {
            addProperty("id", row.str("id"))
            addProperty("name", row.str("name"))
            addProperty("logo", row.str("icon"))
            add("children", JsonArray().apply { children(row.str("id")).forEach { add(it) } })
        }
    }
}
