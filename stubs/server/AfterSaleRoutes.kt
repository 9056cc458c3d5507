/*
 * The stub server's seller orders and after-sale endpoints: a seller's sold orders (list, shipping;
 * details and deleting are OrderRoutes'), an order's shipment, the couriers, and after-sale requests
 * (`afterSales`): the buyer files or edits one for a goods line, the seller agrees or refuses, the
 * buyer sends a return back, the seller refunds. Times are kept in seconds and shown as dates.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

class AfterSaleRoutes(private val server: StubServer) {

    fun register() {
        // The signed-in seller's sold orders, newest first, with "status" (all when absent).
        server.route("order/sell/list") { call ->
            val me = call.userId()
            call.page(server.rows("orders").filter {
                it.str("mchUserId") == me && it.get("deletedBySeller") == null &&
                    (call.string("status") == null || it.str("status") == call.string("status"))
            }.sortedByDescending { it.str("createTime")?.toLong() ?: 0 }.map { order ->
                JsonObject().apply {
                    add("orderId", order.get("id"))
                    add("status", order.get("status"))
                    add("orderMoney", order.get("orderMoney"))
                    addProperty("goodsNum", lines(order).sumOf { it.str("amount")!!.toInt() }.toString())
                    add("mallMerchant", merchant(order.str("mchUserId")))
                    add("orderGoodsDetails", JsonArray().apply { lines(order).forEach { add(it) } })
                }
            })
        }
        // The seller ships a paid order with a courier ("当面交易" for a handover) and tracking code.
        server.route("order/send") { call ->
            val order = order(call, seller = true)
            if (order.str("status") != "3") throw ApiError(400, "订单不是待发货状态")
            val type = call.required("expressType", "请选择物流公司")
            val code = call.required("expressCode", "请填写物流单号")
            val now = (System.currentTimeMillis() / 1000).toString()
            order.addProperty("status", "5")
            order.addProperty("expressType", type)
            order.addProperty("expressCode", code)
            order.addProperty("sendTime", now)
            order.add("expressRecords", JsonArray().apply {
                add(JsonObject().apply { addProperty("context", "卖家已发货：$type $code"); addProperty("time", now) })
            })
            Reply(null, "发货成功")
        }
        // An order's courier, tracking code and records (latest first), for its buyer or seller.
        server.route("order/express") { call ->
            val order = order(call, seller = null)
            JsonObject().apply {
                add("expressType", order.get("expressType"))
                add("expressCode", order.get("expressCode"))
                add("expressRecords", JsonArray().apply {
                    order.getAsJsonArray("expressRecords")?.forEach { record ->
                        add(record.asJsonObject.deepCopy().apply { addProperty("time", date(get("time").asString)) })
                    }
                })
            }
        }
        server.route("express/companies") { server.table("expressCompanies") }
        // The reasons to pick for a request of "type" ("1" refund only, "2" return).
        server.route("afterSale/reasons") { call ->
            server.rows("saleReasons").filter { it.str("type") == call.string("type") }
        }
        // The buyer files a request for one goods line of a paid order, or edits request "id" while
        // it awaits the seller; one open request per line.
        server.route("afterSale/save") { call ->
            val me = call.userId()
            val old = call.string("id")?.let { id ->
                sale(id).takeIf { it.str("userId") == me } ?: throw ApiError(404, "售后不存在")
            }
            if (old != null && old.str("status") != "1") throw ApiError(400, "卖家已处理，不能修改")
            val order = server.rows("orders").firstOrNull { it.str("id") == call.string("orderId") && it.str("userId") == me }
                ?: throw ApiError(404, "订单不存在")
            if (order.str("status") !in listOf("3", "5", "7")) throw ApiError(400, "订单当前不能申请售后")
            val line = lines(order).firstOrNull { it.str("goodsSkuId") == call.string("goodsSkuId") }
                ?: throw ApiError(404, "订单中没有这个商品")
            val type = call.string("type")?.takeIf { it == "1" || it == "2" } ?: throw ApiError(400, "请选择售后类型")
            val amount = call.string("amount")?.toIntOrNull()?.takeIf { it in 1..line.str("amount")!!.toInt() }
                ?: throw ApiError(400, "申请数量不能大于购买数量")
            val reasonType = call.required("reasonType", "请选择申请原因")
            val contacts = call.required("contacts", "请输入联系人")
            val phone = call.required("contactNumber", "请输入手机号")
            if (old == null && server.rows("afterSales").any { it.str("orderLineId") == line.str("id") && it.str("status") in listOf("1", "2", "4") }) {
                throw ApiError(400, "该商品已在售后中")
            }
            val row = old ?: JsonObject().also {
                it.addProperty("id", "a" + (server.table("afterSales").size() + 1))
                it.addProperty("code", "SH" + System.currentTimeMillis())
                it.addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
                server.table("afterSales").add(it)
            }
            row.addProperty("orderId", order.str("id"))
            row.addProperty("orderLineId", line.str("id"))
            row.addProperty("userId", me)
            row.addProperty("mchUserId", order.str("mchUserId"))
            row.addProperty("orderType", call.string("orderType"))
            row.addProperty("type", type)
            row.addProperty("status", "1")
            row.addProperty("amount", amount.toString())
            row.addProperty("reasonType", reasonType)
            row.addProperty("reason", call.string("reason")?.takeIf { it.isNotBlank() } ?: reasonType)
            row.addProperty("contacts", contacts)
            row.addProperty("contactNumber", phone)
            row.addProperty("photos", photos(call.string("photos")))
            Reply(row.str("id"), "提交成功")
        }
        // Request "id", or the latest request of order "orderId", for its buyer or seller.
        server.route("afterSale/details") { call ->
            val me = call.userId()
            val row = (call.string("id")?.let { sale(it) }
                ?: server.rows("afterSales").lastOrNull { it.str("orderId") == call.string("orderId") })
                ?.takeIf { it.str("userId") == me || it.str("mchUserId") == me } ?: throw ApiError(404, "售后不存在")
            view(call, row)
        }
        // The requests made to the signed-in seller, newest first.
        server.route("afterSale/sell/list") { call ->
            val me = call.userId()
            call.page(server.rows("afterSales").filter { it.str("mchUserId") == me }
                .sortedByDescending { it.str("createTime")?.toLong() ?: 0 }.map { view(call, it) })
        }
        // The seller refunds order "orderId"'s request: a refund only awaiting review, or a return sent back.
        server.route("afterSale/sell/refund") { call ->
            val me = call.userId()
            val row = server.rows("afterSales").lastOrNull {
                it.str("orderId") == call.string("orderId") && it.str("mchUserId") == me &&
                    (it.str("status") == "4" || it.str("status") == "1" && it.str("type") == "1")
            } ?: throw ApiError(400, "没有待退款的售后")
            row.addProperty("status", "5")
            Reply(null, "退款成功")
        }
        // The seller answers request "afterSaleId": flag "1" agrees (a refund only is then refunded;
        // a return waits 7 days for the goods, sent to recName/recPhone/recAddress), "2" refuses.
        server.route("afterSale/audit") { call ->
            val row = sale(call.string("afterSaleId")).takeIf { it.str("mchUserId") == call.userId() }
                ?: throw ApiError(404, "售后不存在")
            if (row.str("status") != "1") throw ApiError(400, "该售后已处理")
            val agree = when (call.string("flag")) {
                "1" -> true
                "2" -> false
                else -> throw ApiError(400, "请选择同意或拒绝")
            }
            val reply = JsonObject().apply {
                addProperty("reason", call.required("reason", "请填写原因"))
                addProperty("photos", photos(call.string("photos")))
            }
            if (agree && row.str("type") == "2") {
                for (key in listOf("recName", "recPhone", "recAddress")) reply.addProperty(key, call.required(key, "请选择收货地址"))
                row.addProperty("deadline", (System.currentTimeMillis() / 1000 + 7 * 86400).toString())
            }
            row.add("reply", reply)
            row.addProperty("status", if (agree) "2" else "6")
            Reply(null, if (agree) "已同意申请" else "已拒绝申请")
        }
        // Where the buyer sends an agreed return, and the milliseconds left to send it.
        server.route("afterSale/express/info") { call ->
            val row = returnOf(call, "id")
            row.getAsJsonObject("reply").deepCopy().apply {
                remove("photos")
                addProperty("time", ((row.str("deadline")!!.toLong() * 1000 - System.currentTimeMillis()).coerceAtLeast(0)).toString())
            }
        }
        // The buyer sends an agreed return back with a courier and tracking code, within the window.
        server.route("afterSale/send") { call ->
            val row = returnOf(call, "afterSaleId")
            if (row.str("deadline")!!.toLong() * 1000 < System.currentTimeMillis()) throw ApiError(400, "售后已结束")
            row.addProperty("expressType", call.required("expressType", "请选择物流公司"))
            row.addProperty("expressCode", call.required("expressCode", "请填写物流单号"))
            row.addProperty("sendNote", call.string("reason"))
            row.addProperty("sendPhotos", photos(call.string("photos")))
            row.addProperty("status", "4")
            Reply(null, "提交成功")
        }
    }

    /** Order "orderId" of the signed-in seller ([seller] true), buyer (false) or either (null). */
    private fun order(call: Call, seller: Boolean?): JsonObject {
        val me = call.userId()
        return server.rows("orders").firstOrNull {
            it.str("id") == call.string("orderId") &&
                (seller != false && it.str("mchUserId") == me || seller != true && it.str("userId") == me)
        } ?: throw ApiError(404, "订单不存在")
    }

    private fun lines(order: JsonObject) = server.rows("orderLines").filter { it.str("orderId") == order.str("id") }

    private fun sale(id: String?) = server.rows("afterSales").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "售后不存在")

    /** The signed-in buyer's return [key] that the seller agreed to. */
    private fun returnOf(call: Call, key: String): JsonObject =
        sale(call.string(key)).takeIf { it.str("userId") == call.userId() && it.str("type") == "2" && it.str("status") == "2" }
            ?: throw ApiError(400, "该售后不能寄件")

    /** A store, or a user who sells, as {name, logo}. */
    private fun merchant(id: String?): JsonObject = JsonObject().apply {
        val store = server.rows("stores").firstOrNull { it.str("mchUserId") == id }
        val user = server.user(id)
        addProperty("name", store?.str("mchName") ?: user?.str("nickname"))
        addProperty("logo", store?.str("mchLogo") ?: user?.str("headimgUrl"))
    }

    /** A request as the app reads it: the row with its goods line, the shop, the refund, a status text and photo beans. */
    private fun view(call: Call, row: JsonObject): JsonObject = row.deepCopy().apply {
        val line = server.rows("orderLines").first { it.str("id") == row.str("orderLineId") }
        for (key in listOf("goodsId", "goodsSkuId", "goodsName", "skuName", "goodsPrice", "goodsPhoto")) add(key, line.get(key))
        add("goodsAmount", row.get("amount"))
        add("mallMerchant", merchant(row.str("mchUserId")))
        addProperty("money", (money(line.str("goodsPrice")) * BigDecimal(row.str("amount"))).toPlainString())
        val refundOnly = row.str("type") == "1"
        addProperty("statusText", when (row.str("status")) {
            "1" -> "待卖家审核"
            "2" -> if (refundOnly) "退款成功" else "卖家已同意，请寄回商品"
            "4" -> "已寄回，等待卖家退款"
            "5" -> if (refundOnly) "退款成功" else "退货成功"
            "6" -> "卖家已拒绝"
            else -> "已取消"
        })
        add("photoList", photoList(call, row.str("photos")))
        getAsJsonObject("reply")?.let { it.add("photoList", photoList(call, it.str("photos"))) }
    }

    /** Photos sent as upload paths or their addresses under /files/, kept as paths. */
    private fun photos(value: String?): String {
        val paths = value.orEmpty().split(',').filter { it.isNotBlank() }.map { it.substringAfter("/files/") }
        paths.firstOrNull { it !in server.files }?.let { throw ApiError(400, "图片不存在: $it") }
        return paths.joinToString(",")
    }

    private fun photoList(call: Call, paths: String?) = JsonArray().apply {
        paths.orEmpty().split(',').filter { it.isNotEmpty() }.forEach {
            add(JsonObject().apply {
                addProperty("path", it)
                addProperty("pathUrl", "${call.host}/files/$it")
                addProperty("type", "image")
            })
        }
    }

    private fun date(seconds: String?) = seconds?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.toLong() * 1000)) }

    private fun money(value: String?) = value?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
