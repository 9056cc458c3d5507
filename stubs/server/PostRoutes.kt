/*
 * The stub server's posts: life posts and help posts ("posts", kind "life" or "help", their photos
 * kept as upload paths and answered as addresses under /files/) and the goods that users post
 * themselves (rows of "goods" with a "userId" and no "source"), each owned by a user.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

class PostRoutes(private val server: StubServer) {

    fun register() {
        server.route("article/details") { call -> article(call, owned("posts", call.required("id", "缺少动态"), null)) }
        // Writes a new post of "kind", or the signed-in user's post "id": {title, content, photos}.
        server.route("article/save") { call ->
            val userId = call.userId()
            val kind = call.string("kind")?.takeIf { it == "life" || it == "help" } ?: throw ApiError(400, "没有这种动态")
            val content = call.required("content", "请输入内容")
            val old = call.string("id")?.let { owned("posts", it, userId) }
            val photos = photos(call, old)
            val row = old ?: newRow("posts", userId).apply { addProperty("kind", kind) }
            row.addProperty("title", call.string("title") ?: "")
            row.addProperty("content", content)
            row.addProperty("photos", photos)
            row.addProperty("type", "1")
            Reply(row.get("id").asString, "发布成功")
        }
        // Writes a new goods item, or the signed-in user's item "id": {name, details, price, priceMarket, stock, photos, isVideo}.
        // Its photos are kept as addresses and its one SKU follows its price and stock.
        server.route("goods/save") { call ->
            val userId = call.userId()
            val name = call.required("name", "请输入宝贝名称")
            val price = call.required("price", "请输入价格").toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
                ?: throw ApiError(400, "价格有误")
            val stock = call.required("stock", "请输入库存").toIntOrNull()?.takeIf { it >= 0 } ?: throw ApiError(400, "库存有误")
            val old = call.string("id")?.let { owned("goods", it, userId) }
            val photos = photos(call, old).split(',').filter { it.isNotEmpty() }.map { if (it.startsWith("http")) it else "${call.host}/files/$it" }
            val row = old ?: newRow("goods", userId).apply { addProperty("status", "1") }
            row.addProperty("name", name)
            row.addProperty("details", call.string("details") ?: "")
            row.addProperty("price", price.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())
            row.addProperty("priceMarket", call.string("priceMarket")?.toBigDecimalOrNull()?.setScale(2, java.math.RoundingMode.HALF_UP)?.toPlainString())
            row.addProperty("stock", stock.toString())
            row.addProperty("photos", photos.joinToString(","))
            row.addProperty("photo", photos.firstOrNull() ?: "")
            row.addProperty("isVideo", call.string("isVideo") == "true")
            row.addProperty("video", photos.firstOrNull()?.takeIf { call.string("isVideo") == "true" })
            row.add("skus", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", row.get("id").asString + "s")
                    addProperty("name", name)
                    addProperty("price", row.get("price").asString)
                    addProperty("stock", stock)
                })
            })
            Reply(row.get("id").asString, "发布成功")
        }
        // A user's posts of "kind", newest first, as the app's list bean: {articleDtos, sum}.
        server.route("article/list") { call ->
            val rows = server.rows("posts").filter { it.str("userId") == call.string("userId") && it.str("kind") == call.string("kind") }
            dynamic(call, rows.sortedByDescending { it.str("createTime")?.toLongOrNull() ?: 0 }.map { article(call, it) })
        }
        server.route("article/delete") { call ->
            server.table("posts").remove(owned("posts", call.required("id", "缺少动态"), call.userId()))
            Reply(null, "删除成功")
        }
        server.route("article/comments") { call ->
            val id = call.required("id", "缺少动态")
            call.page(server.rows("comments").filter { it.str("postId") == id }.reversed().map { row ->
                row.deepCopy().apply {
                    val user = server.user(row.str("userId"))
                    addProperty("userName", user?.str("nickname"))
                    addProperty("headingImg", user?.str("headimgUrl"))
                }
            })
        }
        server.route("article/comment") { call ->
            val userId = call.userId()
            val post = owned("posts", call.required("id", "缺少动态"), null)
            server.table("comments").add(JsonObject().apply {
                addProperty("postId", post.str("id"))
                addProperty("userId", userId)
                addProperty("content", call.required("content", "请输入评论内容"))
                addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
            })
            Reply(null, "评论成功")
        }
        // The goods user "userId" has on sale (not taken down, status "2"), newest first.
        server.route("goods/mine") { call ->
            val rows = server.rows("goods").filter { it.str("userId") == call.string("userId") && it.str("status") != "2" }
            dynamic(call, rows.sortedByDescending { it.str("createTime")?.toLongOrNull() ?: 0 }.map { goodsItem(call, it) })
        }
        server.route("goods/down") { call ->
            val userId = call.userId()
            call.page(server.rows("goods").filter { it.str("userId") == userId && it.str("status") == "2" }.map { row ->
                JsonObject().apply {
                    for (key in listOf("id", "name", "photo")) add(key, row.get(key))
                    addProperty("userName", call.user?.str("nickname"))
                    addProperty("headImg", call.user?.str("headimgUrl"))
                }
            })
        }
        server.route("goods/delete") { call ->
            server.table("goods").remove(owned("goods", call.required("id", "缺少宝贝"), call.userId()))
            Reply(null, "删除成功")
        }
        // The signed-in user's collections of "type": "1" life posts, "5" help posts, "3" goods, "4" shops.
        server.route("collect/list") { call ->
            val userId = call.userId()
            val type = call.required("type", "缺少收藏类型")
            val ids = server.rows("collections").filter { it.str("userId") == userId && it.str("type") == type }.reversed().map { it.str("targetId") }
            if (type == "4") {
                JsonObject().apply {
                    add("merchantShortDtos", call.page(ids.mapNotNull { id -> server.rows("stores").firstOrNull { it.str("mchUserId") == id } }.map { store ->
                        JsonObject().apply {
                            addProperty("id", store.str("mchUserId"))
                            addProperty("mchUserId", store.str("mchUserId"))
                            addProperty("name", store.str("mchName"))
                            addProperty("logo", store.str("mchLogo"))
                            addProperty("type", "mall")
                        }
                    }))
                }
            } else {
                val table = if (type == "3") "goods" else "posts"
                val rows = ids.mapNotNull { id -> server.rows(table).firstOrNull { it.str("id") == id } }
                dynamic(call, rows.map { if (type == "3") goodsItem(call, it) else article(call, it) })
            }
        }
        // User "userId"'s page: counts of follows (collections of type "2"), fans, goods and posts.
        server.route("user/store") { call ->
            val id = call.required("userId", "缺少用户")
            val user = server.user(id) ?: throw ApiError(404, "用户不存在")
            val follows = server.rows("collections").filter { it.str("type") == "2" }
            JsonObject().apply {
                addProperty("name", user.str("nickname"))
                addProperty("logo", user.str("headimgUrl"))
                addProperty("identitys", user.str("identity"))
                addProperty("followNum", follows.count { it.str("userId") == id }.toString())
                addProperty("fansNum", follows.count { it.str("targetId") == id }.toString())
                addProperty("praiseNum", "0")
                addProperty("collectNum", server.rows("collections").count { it.str("userId") == id && it.str("type") != "2" }.toString())
                addProperty("goodsNum", server.rows("goods").count { it.str("userId") == id && it.str("status") != "2" }.toString())
                addProperty("dynamicNum", server.rows("posts").count { it.str("userId") == id && it.str("kind") == "life" }.toString())
                addProperty("forHelpNum", server.rows("posts").count { it.str("userId") == id && it.str("kind") == "help" }.toString())
                addProperty("isFollow", if (follows.any { it.str("userId") == call.user?.str("id") && it.str("targetId") == id }) "1" else "0")
                add("im", JsonObject().apply { addProperty("identifier", id) })
            }
        }
        server.route("share/article") { call ->
            val row = owned("posts", call.required("id", "缺少动态"), null)
            JsonObject().apply {
                addProperty("title", row.str("title")?.takeIf { it.isNotEmpty() } ?: row.str("content"))
                addProperty("content", row.str("content"))
                addProperty("url", "${call.host}/share/article?id=${row.str("id")}&inviter=${call.userId()}")
            }
        }
        server.route("share/user") { call ->
            val user = server.user(call.required("userId", "缺少用户")) ?: throw ApiError(404, "用户不存在")
            JsonObject().apply {
                addProperty("title", user.str("nickname"))
                addProperty("url", "${call.host}/share/user?id=${user.str("id")}&inviter=${call.userId()}")
            }
        }
    }

    /** The row of [table] with [id]; with [userId], it must be that user's. */
    fun owned(table: String, id: String, userId: String?): JsonObject {
        val row = server.rows(table).firstOrNull { it.get("id").asString == id } ?: throw ApiError(404, "内容不存在")
        if (userId != null && row.get("userId")?.asString != userId) throw ApiError(403, "只能修改自己发布的内容")
        return row
    }

    private fun newRow(table: String, userId: String) = JsonObject().apply {
        addProperty("id", table.take(1) + UUID.randomUUID().toString().take(8))
        addProperty("userId", userId)
        addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
        server.table(table).add(this)
    }

    /**
     * The "photos" of the call as upload paths (addresses under /files/ are taken back to their
     * paths); each is an upload or one of the [row]'s own.
     */
    private fun photos(call: Call, row: JsonObject?): String {
        val paths = call.string("photos").orEmpty().split(',').filter { it.isNotBlank() }
        val own = row?.get("photos")?.asString.orEmpty().split(',')
        paths.firstOrNull { it.substringAfter("/files/") !in server.files && it !in own }?.let { throw ApiError(400, "图片不存在: $it") }
        return paths.joinToString(",") { if (it in own) it else it.substringAfter("/files/") }
    }

    /** The photos of the post or goods [row] (upload paths, or addresses) as the app's photo beans. */
    fun photoList(call: Call, row: JsonObject): JsonArray = JsonArray().apply {
        row.get("photos").asString.split(',').filter { it.isNotEmpty() }.forEach {
            add(JsonObject().apply {
                addProperty("path", it.substringAfter("/files/"))
                addProperty("pathUrl", if (it.startsWith("http")) it else "${call.host}/files/$it")
                addProperty("type", "image")
            })
        }
    }

    private fun cover(call: Call, row: JsonObject): String? = photoList(call, row).firstOrNull()?.asJsonObject?.get("pathUrl")?.asString

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /** A page of [rows] as the app's list bean, with the count of all. */
    private fun dynamic(call: Call, rows: List<JsonObject>) = JsonObject().apply {
        add("articleDtos", call.page(rows))
        addProperty("sum", rows.size.toString())
    }

    /** A goods item as a post list shows it: type "2" a video, else goods. */
    private fun goodsItem(call: Call, row: JsonObject) = JsonObject().apply {
        for (key in listOf("id", "userId", "photo", "price", "priceMarket", "stock", "address")) add(key, row.get(key))
        addProperty("title", row.str("name"))
        addProperty("type", if (row.get("isVideo")?.asBoolean == true) "2" else "1")
        val owner = server.user(row.str("userId"))
        addProperty("userName", owner?.str("nickname"))
        addProperty("headimgUrl", owner?.str("headimgUrl"))
        add("photoList", photoList(call, row))
    }

    /** A post as DynamicInfo reads it, with whether the user has collected it ("1"). */
    fun article(call: Call, row: JsonObject): JsonObject = row.deepCopy().apply {
        val type = if (row.str("kind") == "help") "5" else "1"
        addProperty("isCollect", if (server.rows("collections").any {
                it.str("userId") == call.user?.str("id") && it.str("type") == type && it.str("targetId") == row.str("id")
            }) "1" else "0")
        addProperty("connGoods", "0")
        val owner = server.user(row.get("userId").asString)
        addProperty("userName", owner?.get("nickname")?.asString)
        addProperty("headimgUrl", owner?.get("headimgUrl")?.asString)
        add("photoList", photoList(call, row))
        addProperty("photo", cover(call, row))
        add("im", JsonObject().apply { addProperty("identifier", row.get("userId").asString) })
    }
}
