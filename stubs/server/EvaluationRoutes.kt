/*
 * The stub server's order review endpoints: the goods lines of a buyer's order, saving a review of
 * one (kept with the goods' reviews, tied to its order line), and reading it.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class EvaluationRoutes(private val server: StubServer) {

    fun register() {
        // The lines of the signed-in buyer's order, paged; goodEvaluateStatus "1" once reviewed.
        server.route("evaluate/goods") { call ->
            val order = buyerOrder(call)
            call.page(lines(order).map { line ->
                JsonObject().apply {
                    addProperty("orderId", order.get("id").asString)
                    for (key in listOf("goodsId", "goodsSkuId", "goodsName", "skuName", "goodsPhoto", "amount")) add(key, line.get(key))
                    addProperty("goodEvaluateStatus", if (evaluation(line) == null) "0" else "1")
                }
            })
        }
        // Reviews one line of a finished order once: 1 to 5 stars, a text, pictures uploaded before.
        // Answers the order's merchant.
        server.route("evaluate/save") { call ->
            val order = buyerOrder(call)
            if (order.get("status").asString != "7") throw ApiError(400, "订单完成后才能评价")
            val line = lines(order).firstOrNull {
                it.get("goodsSkuId").asString == call.string("goodsSkuId") &&
                    (call.string("goodsId") == null || it.get("goodsId").asString == call.string("goodsId"))
            } ?: throw ApiError(404, "订单中没有这个商品")
            if (evaluation(line) != null) throw ApiError(400, "该商品已评价")
            val stars = call.string("starNum")?.toIntOrNull()?.takeIf { it in 1..5 } ?: throw ApiError(400, "请选择评分")
            val content = call.required("content", "请填写评价内容")
            val photos = call.string("photos")?.split(',').orEmpty()
            photos.firstOrNull { it !in server.files }?.let { throw ApiError(400, "图片不存在: $it") }
            server.table("evaluations").add(JsonObject().apply {
                addProperty("id", "e" + (server.table("evaluations").size() + 1))
                add("orderId", order.get("id"))
                add("orderLineId", line.get("id"))
                add("goodsId", line.get("goodsId"))
                add("goodsSkuId", line.get("goodsSkuId"))
                addProperty("userId", call.userId())
                addProperty("star", stars)
                addProperty("content", content)
                addProperty("photos", photos.joinToString(","))
                addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
            })
            Reply(order.get("mchUserId").asString, "评价成功")
        }
        // The review of goods "goodsId" in order "orderId", for its buyer or its seller.
        server.route("evaluate/details") { call ->
            val userId = call.userId()
            val order = server.rows("orders").firstOrNull {
                it.get("id").asString == call.string("orderId") &&
                    (it.get("userId").asString == userId || it.get("mchUserId").asString == userId)
            } ?: throw ApiError(404, "订单不存在")
            val evaluation = lines(order).filter { it.get("goodsId").asString == call.string("goodsId") }
                .firstNotNullOfOrNull { evaluation(it) } ?: throw ApiError(404, "还没有评价")
            JsonObject().apply {
                add("content", evaluation.get("content"))
                addProperty("starNum", evaluation.get("star").asString)
                add("photoList", JsonArray().apply {
                    evaluation.get("photos").asString.split(',').filter { it.isNotEmpty() }.forEach { path ->
                        add(JsonObject().apply {
                            addProperty("path", path)
                            addProperty("pathUrl", "${call.host}/files/$path")
                            addProperty("type", "image")
                        })
                    }
                })
            }
        }
    }

    private fun buyerOrder(call: Call): JsonObject {
        val userId = call.userId()
        return server.rows("orders").firstOrNull {
            it.get("id").asString == call.string("orderId") && it.get("userId").asString == userId
        } ?: throw ApiError(404, "订单不存在")
    }

    private fun lines(order: JsonObject) = server.rows("orderLines").filter { it.get("orderId") == order.get("id") }

    private fun evaluation(line: JsonObject) = server.rows("evaluations").firstOrNull { it.get("orderLineId") == line.get("id") }
}
