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
        // Writes a new goods item, or the signed-in user's item "id": {name, details, price, stock, photos, isVideo}.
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

    /** The photos of the post [row] as the app's photo beans. */
    fun photoList(call: Call, row: JsonObject): JsonArray = JsonArray().apply {
        row.get("photos").asString.split(',').filter { it.isNotEmpty() }.forEach {
            add(JsonObject().apply {
                addProperty("path", it)
                addProperty("pathUrl", "${call.host}/files/$it")
                addProperty("type", "image")
            })
        }
    }

    private fun cover(call: Call, row: JsonObject): String? = photoList(call, row).firstOrNull()?.asJsonObject?.get("pathUrl")?.asString

    /** A post as DynamicInfo reads it. */
    fun article(call: Call, row: JsonObject): JsonObject = row.deepCopy().apply {
        val owner = server.user(row.get("userId").asString)
        addProperty("userName", owner?.get("nickname")?.asString)
        addProperty("headimgUrl", owner?.get("headimgUrl")?.asString)
        add("photoList", photoList(call, row))
        addProperty("photo", cover(call, row))
    }
}
