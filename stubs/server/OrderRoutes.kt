/*
 * The stub server's endpoints of a buyer's orders: the lists by kind ("mall" orders of the app's
 * stores, "cmty" orders of goods users post, "union" orders placed on outside platforms, "card"
 * credit-card applications) and status, one order's details, cancelling with a reason, deleting
 * from the own list, confirming receipt, and the after-sale lists with a request's withdrawal or
 * new reason.
 * An unpaid order closes ("11") 30 minutes after it was made; a shipped one counts 10 days to its
 * automatic receipt.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

class OrderRoutes(private val server: StubServer) {

    private val sources = mapOf("mall" to "1", "cmty" to "2", "union" to "3", "card" to "4")

    fun register() {
        // The signed-in buyer's orders of kind "source" with "status" (none: all), newest first.
        server.route("order/list") { call ->
            val userId = call.userId()
            val source = sources[call.string("source") ?: "mall"] ?: throw ApiError(400, "订单类型有误")
            val status = call.string("status")?.takeIf { it.isNotEmpty() }
            call.page(server.rows("orders").filter {
                it.str("userId") == userId && it.str("orderSource") == source && it.get("deletedByBuyer") == null
            }.onEach { expire(it) }.filter { status == null || it.str("status") == status }
                .sortedByDescending { it.str("createTime")?.toLongOrNull() ?: 0 }.map { row(it) })
        }
        // One order, for its buyer or its seller.
        server.route("order/details") { call ->
            val userId = call.userId()
            val order = server.rows("orders").firstOrNull {
                it.str("id") == call.string("orderId") && (it.str("userId") == userId || it.str("mchUserId") == userId)
            } ?: throw ApiError(404, "订单不存在")
            details(expire(order))
        }
        server.route("order/cancelReasons") { call ->
            val type = call.string("type") ?: "1"
            server.rows("cancelReasons").filter { it.str("type") == type }
        }
        server.route("order/cancel") { call ->
            val order = expire(buyerOrder(call))
            if (order.str("status") != "1") throw ApiError(400, "只能取消待付款的订单")
            order.addProperty("cancelReason", call.required("reason", "请选择取消原因"))
            order.addProperty("status", "9")
            Reply(null, "订单已取消")
        }
        // Takes a finished, cancelled or closed order off the buyer's list, or off the seller's for role "Sell".
        server.route("order/delete") { call ->
            val userId = call.userId()
            val seller = call.string("role") == "Sell"
            val order = server.rows("orders").firstOrNull {
                it.str("id") == call.string("orderId") && it.str(if (seller) "mchUserId" else "userId") == userId
            } ?: throw ApiError(404, "订单不存在")
            if (expire(order).str("status") !in listOf("7", "9", "11")) throw ApiError(400, "订单进行中，不能删除")
            order.addProperty(if (seller) "deletedBySeller" else "deletedByBuyer", true)
            Reply(null, "删除订单成功")
        }
        server.route("order/finish") { call ->
            val order = buyerOrder(call)
            if (order.str("status") != "5") throw ApiError(400, "订单还未发货")
            order.addProperty("status", "7")
            Reply(null, "确认收货成功")
        }
        // "position" 0: the lines of paid orders without an open request; 1: requests under way; 2: all requests.
        server.route("order/afterSales") { call ->
            val userId = call.userId()
            val source = sources[call.string("source") ?: "mall"]
            val orders = server.rows("orders").filter { it.str("userId") == userId && it.str("orderSource") == source }
            val requests = server.rows("afterSales").filter { sale -> orders.any { it.str("id") == sale.str("orderId") } }
            val rows: List<JsonElement> = when (call.int("position", 0)) {
                0 -> orders.filter { it.str("status") in listOf("3", "5", "7") }.flatMap { order ->
                    lines(order).filter { line ->
                        requests.none { it.str("orderLineId") == line.str("id") && it.str("status") !in listOf("6", "7") }
                    }.map { line ->
                        JsonObject().apply {
                            add("orderId", order.get("id"))
                            add("goodsNum", line.get("amount"))
                            add("mallMerchant", merchant(order))
                            add("orderGoodsDetails", JsonArray().apply { add(goods(line)) })
                        }
                    }
                }
                1 -> requests.filter { it.str("status") in listOf("1", "2", "4") }.map { sale(it) }
                else -> requests.map { sale(it) }
            }
            call.page(rows)
        }
        server.route("order/afterSale/cancel") { call ->
            val sale = reviewedSale(call)
            sale.addProperty("status", "7")
            Reply(null, "已撤销申请")
        }
        server.route("order/afterSale/edit") { call ->
            val sale = reviewedSale(call)
            sale.addProperty("reason", call.required("reason", "请填写申请原因"))
            Reply(null, "申请已修改")
        }
    }

    /** The signed-in buyer's request "id", while it is in review. */
    private fun reviewedSale(call: Call): JsonObject {
        val userId = call.userId()
        val sale = server.rows("afterSales").firstOrNull { it.str("id") == call.string("id") && it.str("userId") == userId }
            ?: throw ApiError(404, "售后申请不存在")
        if (sale.str("status") != "1") throw ApiError(400, "申请已审核，不能撤销或修改")
        return sale
    }

    private fun buyerOrder(call: Call): JsonObject {
        val userId = call.userId()
        return server.rows("orders").firstOrNull { it.str("id") == call.string("orderId") && it.str("userId") == userId }
            ?: throw ApiError(404, "订单不存在")
    }

    /** Closes [order] when it stayed unpaid for 30 minutes; an outside platform's or a bank's order (its "platform") is not the app's to close. */
    private fun expire(order: JsonObject): JsonObject {
        if (order.str("status") == "1" && order.str("platform") == null && now() - created(order) > 1800) order.addProperty("status", "11")
        return order
    }

    private fun now() = System.currentTimeMillis() / 1000

    private fun created(order: JsonObject) = order.str("createTime")?.toLongOrNull() ?: now()

    private fun lines(order: JsonObject) = server.rows("orderLines").filter { it.str("orderId") == order.str("id") }

    private fun subtotal(line: JsonObject) =
        (BigDecimal(line.str("goodsPrice") ?: "0") * BigDecimal(line.str("amount") ?: "1")).setScale(2).toPlainString()

    private fun goods(line: JsonObject) = JsonObject().apply {
        for (key in listOf("goodsId", "goodsSkuId", "goodsName", "skuName", "goodsPhoto", "amount")) add(key, line.get(key))
        add("price", line.get("goodsPrice"))
        addProperty("subtotal", subtotal(line))
    }

    /** The seller as a store: the app's store, an outside platform's or a bank (their "mchName"), or a user. */
    private fun merchant(order: JsonObject) = JsonObject().apply {
        val store = server.rows("stores").firstOrNull { it.str("mchUserId") == order.str("mchUserId") }
        val user = server.user(order.str("mchUserId"))
        addProperty("name", store?.str("mchName") ?: user?.str("nickname") ?: order.str("mchName"))
        addProperty("logo", store?.str("mchLogo") ?: user?.str("headimgUrl"))
    }

    private fun time(seconds: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(seconds * 1000))

    private fun row(order: JsonObject) = JsonObject().apply {
        val lines = lines(order)
        for (key in listOf("id", "code", "status", "orderMoney", "expressType", "orderSource", "platform", "rebateMoney")) {
            add(key, order.get(key))
        }
        addProperty("goodsNum", lines.sumOf { it.str("amount")?.toIntOrNull() ?: 1 }.toString())
        addProperty("goodsLen", lines.size.toString())
        val reviewed = lines.all { line -> server.rows("evaluations").any { it.str("orderLineId") == line.str("id") } }
        addProperty("evaluateStatus", if (reviewed) "1" else "0")
        addProperty("orderTime", time(created(order)))
        add("mallMerchant", merchant(order))
        add("orderGoodsDetails", JsonArray().apply { lines.forEach { add(goods(it)) } })
    }

    private fun details(order: JsonObject) = JsonObject().apply {
        add("info", JsonObject().apply {
            for (key in listOf("id", "code", "status", "userId", "mchUserId", "expressType", "orderMoney", "freightMoney", "payMoney", "remarksUser")) {
                add(key, order.get(key))
            }
            addProperty("balanceMoney", "0.00")
            addProperty("yhMoney", "¥0.00")
            addProperty("coinMoney", "¥0.00")
            addProperty("orderTime", time(created(order)))
            if (order.str("status") !in listOf("1", "9", "11")) addProperty("payTime", time(created(order) + 60))
            add("mallMerchant", merchant(order))
        })
        add("goods", JsonArray().apply { lines(order).forEach { add(goods(it)) } })
        add("recAddress", JsonObject().apply {
            add("userName", order.get("recName"))
            add("phone", order.get("recPhone"))
            add("totalAddress", order.get("recAddress"))
        })
        val store = server.rows("stores").firstOrNull { it.str("mchUserId") == order.str("mchUserId") }
        add("mchKf", JsonObject().apply { addProperty("identifier", store?.str("kfIdentifier") ?: order.str("mchUserId")) })
        add("im", JsonObject().apply { addProperty("identifier", order.str("mchUserId")) })
        addProperty("userProfitMoney", order.str("rebateMoney") ?: "0.00")
        addProperty("leftOverTime", when (order.str("status")) {
            "1" -> (created(order) + 1800 - now()).coerceAtLeast(0).let { "%d分%02d秒".format(it / 60, it % 60) }
            "5" -> (created(order) + 10 * 86400 - now()).coerceAtLeast(0).let { "%d天%d小时".format(it / 86400, it % 86400 / 3600) }
            else -> null
        })
        val open = server.rows("afterSales").any { it.str("orderId") == order.str("id") && it.str("status") in listOf("1", "2", "4") }
        addProperty("afterSaleStatus", if (open) "1" else "0")
    }

    private fun sale(sale: JsonObject) = JsonObject().apply {
        for (key in listOf("id", "code", "orderId", "type", "status", "style", "reason")) add(key, sale.get(key))
        val line = server.rows("orderLines").firstOrNull { it.str("id") == sale.str("orderLineId") }
        add("goodsName", line?.get("goodsName"))
        add("goodsPrice", line?.get("goodsPrice"))
        add("skuName", line?.get("skuName"))
        add("goodsPhoto", line?.get("goodsPhoto"))
        add("goodsAmount", sale.get("amount"))
        line?.let { add("orderGoodsDetails", JsonArray().apply { add(goods(it)) }) }
        server.rows("orders").firstOrNull { it.str("id") == sale.str("orderId") }?.let { add("mallMerchant", merchant(it)) }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
