/*
 * The stub server's cart, checkout and payment endpoints: the signed-in user's cart by store
 * (amounts within 1..stock, deletes, the VIP-saving hint), the checkout's goods and totals, order
 * creation (status "1", unpaid, totals from SKU prices and amounts), the payment request the
 * billing service takes, the billing service's notice that marks an order paid ("3"), and a paid
 * order's goods for sharing.
 */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID

class CartRoutes(private val server: StubServer) {

    fun register() {
        // The cart by store, the latest store first.
        server.route("cart/list") { call ->
            val lines = server.rows("cartItems").filter { it.str("userId") == call.userId() }.reversed()
            JsonArray().apply {
                lines.groupBy { seller(goods(it.str("goodsId"))) }.forEach { (mchUserId, goods) ->
                    val store = server.rows("stores").firstOrNull { it.str("mchUserId") == mchUserId }
                    add(JsonObject().apply {
                        addProperty("mchUserId", mchUserId)
                        addProperty("mchName", store?.str("mchName") ?: server.user(mchUserId)?.str("nickname"))
                        addProperty("mchLogo", store?.str("mchLogo"))
                        addProperty("haveCoupon", goods.any { goods(it.str("goodsId")).getAsJsonArray("coupons")?.size() ?: 0 > 0 })
                        add("goods", JsonArray().apply { goods.forEach { add(line(it.str("goodsSkuId"), it.get("amount").asInt)) } })
                    })
                }
            }
        }
        // Sets the amount of a SKU in the cart, within 1..stock.
        server.route("cart/amount") { call ->
            val skuId = call.required("skuId", "缺少规格 id")
            val row = server.rows("cartItems").firstOrNull { it.str("userId") == call.userId() && it.str("goodsSkuId") == skuId }
                ?: throw ApiError(404, "购物车里没有这件商品")
            val amount = call.int("amount", 0)
            if (amount < 1) throw ApiError(400, "数量至少为 1")
            if (amount > stock(skuId)) throw ApiError(2201, "库存不足")
            row.addProperty("amount", amount)
            amount
        }
        // Removes the SKUs "skuIds" from the cart; answers the ids removed.
        server.route("cart/delete") { call ->
            val ids = call.params.getAsJsonArray("skuIds")?.map { it.asString }.orEmpty()
            if (ids.isEmpty()) throw ApiError(400, "请选择要删除的商品")
            val rows = server.rows("cartItems").filter { it.str("userId") == call.userId() && it.str("goodsSkuId") in ids }
            rows.forEach { server.table("cartItems").remove(it) }
            Reply(rows.map { it.str("goodsSkuId") }, "删除成功")
        }
        // What the VIP gift costs, and what a VIP would save on "goods" ([{skuId, amount}]).
        server.route("cart/vipDiscount") { call ->
            val saving = skus(call).fold(BigDecimal.ZERO) { sum, (sku, amount) ->
                sum + money(goodsOfSku(sku.str("id")).str("economizeMoney")) * amount.toBigDecimal()
            }
            val gift = server.rows("goods").firstOrNull { it.str("source") == "upgift" }
            JsonObject().apply {
                addProperty("upgradeMoney", gift?.str("price"))
                addProperty("reduceMoney", saving.setScale(2).toPlainString())
            }
        }
        // The checkout: the goods lines of "skus" ([{skuId, amount}]) with their totals.
        server.route("order/confirm") { call ->
            totals(skus(call)).apply { add("goods", JsonArray().apply { skus(call).forEach { (sku, n) -> add(line(sku.str("id"), n)) } }) }
        }
        // Creates an unpaid order of "skus" for the address "addressId" with the note "remark";
        // its source follows the goods: "2" (community) for a user's goods, else "1" (mall); "fromCart" takes the goods out of the cart.
        server.route("order/create") { call ->
            val userId = call.userId()
            val skus = skus(call)
            val address = server.rows("addresses").firstOrNull { it.str("id") == call.string("addressId") && it.str("userId") == userId }
                ?: throw ApiError(400, "请选择收货地址")
            val totals = totals(skus)
            val id = next("orders", "o")
            val firstGoods = goodsOfSku(skus[0].first.str("id"))
            server.table("orders").add(JsonObject().apply {
                addProperty("id", id)
                addProperty("code", "ZK" + System.currentTimeMillis())
                addProperty("userId", userId)
                addProperty("mchUserId", seller(firstGoods))
                addProperty("orderSource", if (firstGoods.str("userId") != null) "2" else "1")
                addProperty("status", "1")
                for (key in listOf("orderMoney", "freightMoney", "payMoney", "rebateMoney")) add(key, totals.get(key))
                addProperty("remarksUser", call.string("remark").orEmpty())
                addProperty("recName", address.str("userName"))
                addProperty("recPhone", address.str("phone"))
                addProperty("recAddress", listOf("province", "city", "district", "address").joinToString("") { address.str(it).orEmpty() })
                add("expressType", null)
                add("expressCode", null)
                addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
            })
            skus.forEach { (sku, amount) ->
                val goods = goodsOfSku(sku.str("id"))
                server.table("orderLines").add(JsonObject().apply {
                    addProperty("id", next("orderLines", "l"))
                    addProperty("orderId", id)
                    addProperty("goodsId", goods.str("id"))
                    addProperty("goodsSkuId", sku.str("id"))
                    addProperty("goodsName", goods.str("name"))
                    addProperty("skuName", sku.str("name"))
                    addProperty("goodsPhoto", goods.str("photo"))
                    addProperty("goodsPrice", sku.str("price"))
                    addProperty("amount", amount.toString())
                })
                if (call.string("fromCart") == "true") server.rows("cartItems")
                    .filter { it.str("userId") == userId && it.str("goodsSkuId") == sku.str("id") }
                    .forEach { server.table("cartItems").remove(it) }
            }
            paid(server.rows("orders").last())
        }
        // Prepares the payment of the buyer's unpaid order "orderId" for the billing service.
        server.route("pay/request") { call ->
            val order = server.rows("orders").firstOrNull { it.str("id") == call.string("orderId") && it.str("userId") == call.userId() }
                ?: throw ApiError(404, "订单不存在")
            if (order.str("status") == "1" && System.currentTimeMillis() / 1000 - (order.str("createTime")?.toLongOrNull() ?: 0) > 1800) order.addProperty("status", "11")
            if (order.str("status") != "1") throw ApiError(400, "订单不是待付款状态")
            val ticket = UUID.randomUUID().toString()
            order.addProperty("payTicket", ticket)
            paid(order).apply {
                addProperty("payInfo", JsonObject().apply {
                    addProperty("orderId", order.str("id"))
                    addProperty("money", order.str("payMoney"))
                    addProperty("payMode", call.string("payMode"))
                    addProperty("notifyUrl", "${call.host}/pay/notify?orderId=${order.str("id")}&ticket=$ticket")
                }.toString())
            }
        }
        // The billing service's notice: the order whose payment carried "ticket" is paid.
        server.route("pay/notify") { call ->
            val order = server.rows("orders").firstOrNull { it.str("id") == call.string("orderId") && it.str("status") == "1" }
            if (order == null || order.str("payTicket") != call.string("ticket")) throw ApiError(400, "无效的支付通知")
            order.addProperty("status", "3")
            order.remove("payTicket")
            "success"
        }
        // The goods of the buyer's order "orderId", for sharing.
        server.route("order/shareGoods") { call ->
            val order = server.rows("orders").firstOrNull { it.str("id") == call.string("orderId") && it.str("userId") == call.userId() }
                ?: throw ApiError(404, "订单不存在")
            JsonArray().apply {
                server.rows("orderLines").filter { it.str("orderId") == order.str("id") }.forEach { l ->
                    val goods = goods(l.str("goodsId"))
                    add(JsonObject().apply {
                        for (key in listOf("id", "name", "photo", "price")) add(key, goods.get(key))
                        addProperty("source", goods.str("source") ?: "cmty")
                        addProperty("self", goods.get("self")?.asBoolean ?: false)
                        addProperty("shopName", server.rows("stores").firstOrNull { it.str("mchUserId") == goods.str("mchUserId") }?.str("mchName"))
                    })
                }
            }
        }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun money(value: String?) = value?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    private fun goods(id: String?) = server.rows("goods").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "商品不存在")

    /** A store's goods are sold by the store, a user's own goods by the user. */
    private fun seller(goods: JsonObject) = goods.str("mchUserId") ?: goods.str("userId")

    private fun goodsOfSku(skuId: String?) = server.rows("goods").firstOrNull { g ->
        g.getAsJsonArray("skus")?.any { it.asJsonObject.str("id") == skuId } == true
    } ?: throw ApiError(404, "规格不存在")

    private fun sku(skuId: String?) = goodsOfSku(skuId).getAsJsonArray("skus").map { it.asJsonObject }.first { it.str("id") == skuId }

    private fun stock(skuId: String?) = sku(skuId).get("stock")?.asInt ?: 0

    /** The SKUs and amounts asked for ("skus" or "goods": [{skuId, amount}]), each within 1..stock. */
    private fun skus(call: Call): List<Pair<JsonObject, Int>> {
        val list = (call.params.getAsJsonArray("skus") ?: call.params.getAsJsonArray("goods") ?: JsonArray()).map { it.asJsonObject }
        if (list.isEmpty() && call.params.has("skus")) throw ApiError(400, "请选择商品")
        return list.map {
            val sku = sku(it.str("skuId"))
            val amount = it.get("amount")?.asInt ?: 1
            if (amount < 1 || amount > (sku.get("stock")?.asInt ?: 0)) throw ApiError(2201, "${sku.str("name") ?: "商品"}库存不足")
            sku to amount
        }
    }

    /** The goods money (SKU price × amount), the freight (none), what is to pay and the rebate (the goods' share money × amount). */
    private fun totals(skus: List<Pair<JsonObject, Int>>) = JsonObject().apply {
        val goods = skus.fold(BigDecimal.ZERO) { sum, (sku, n) -> sum + money(sku.str("price")) * n.toBigDecimal() }.setScale(2)
        val rebate = skus.fold(BigDecimal.ZERO) { sum, (sku, n) -> sum + money(goodsOfSku(sku.str("id")).str("gainMoney")) * n.toBigDecimal() }
        addProperty("orderMoney", goods.toPlainString())
        addProperty("freightMoney", "0.00")
        addProperty("payMoney", goods.toPlainString())
        addProperty("rebateMoney", rebate.setScale(2).toPlainString())
    }

    /** A cart or checkout line of SKU [skuId]. */
    private fun line(skuId: String?, amount: Int) = JsonObject().apply {
        val goods = goodsOfSku(skuId)
        val sku = sku(skuId)
        addProperty("goodsId", goods.str("id"))
        addProperty("goodsSkuId", skuId)
        addProperty("goodsName", goods.str("name"))
        addProperty("goodsPhoto", goods.str("photo"))
        addProperty("skuName", sku.str("name"))
        addProperty("price", sku.str("price"))
        addProperty("stock", sku.get("stock")?.asInt ?: 0)
        addProperty("amount", amount)
    }

    /** What paying [order] takes and gives back. */
    private fun paid(order: JsonObject) = JsonObject().apply {
        addProperty("orderId", order.str("id"))
        addProperty("payMoney", order.str("payMoney"))
        addProperty("balanceMoney", "0.00")
        addProperty("rebateMoney", order.str("rebateMoney") ?: "0.00")
    }

    /** The next id of [table]: [prefix] and one more than the highest number. */
    private fun next(table: String, prefix: String) =
        prefix + ((server.rows(table).mapNotNull { it.str("id")?.drop(prefix.length)?.toIntOrNull() }.maxOrNull() ?: 0) + 1)
}
