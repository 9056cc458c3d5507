/* The stub server's address-book endpoints: the signed-in user's shipping addresses. */
package stub.server

import com.google.gson.JsonObject

class AddressRoutes(private val server: StubServer) {

    fun register() {
        // The default address first, then the newest.
        server.route("address/list") { call ->
            own(call.userId()).sortedWith(compareByDescending<JsonObject> { it.get("isDefault").asBoolean }
                .thenByDescending { it.get("id").asString.drop(1).toInt() })
        }
        // Adds an address, or changes the one with "id"; a default address takes the mark from the others.
        server.route("address/save") { call ->
            val userId = call.userId()
            val fields = listOf(
                "userName" to "请输入收货人", "phone" to "请输入手机号码", "province" to "请输入省份",
                "city" to "请输入城市", "district" to "请输入区县", "address" to "请输入详细地址"
            ).map { (key, message) -> key to call.required(key, message) }
            if (!fields[1].second.matches(Regex("1\\d{10}"))) throw ApiError(400, "请输入正确的手机号码")
            val id = call.string("id")?.takeIf { it.isNotEmpty() }
            val row = if (id == null) {
                JsonObject().also {
                    it.addProperty("id", "a" + (server.rows("addresses").maxOfOrNull { r -> r.get("id").asString.drop(1).toInt() } ?: 0).plus(1))
                    it.addProperty("userId", userId)
                    server.table("addresses").add(it)
                }
            } else {
                find(userId, id)
            }
            fields.forEach { (key, value) -> row.addProperty(key, value) }
            val isDefault = call.string("isDefault") == "true" || own(userId).size == 1
            row.addProperty("isDefault", false)
            if (isDefault) markDefault(userId, row)
            Reply(row, "保存成功")
        }
        server.route("address/delete") { call ->
            val userId = call.userId()
            val row = find(userId, call.required("id", "请选择地址"))
            server.table("addresses").remove(row)
            if (row.get("isDefault").asBoolean) own(userId).firstOrNull()?.let { markDefault(userId, it) }
            Reply(null, "删除成功")
        }
        server.route("address/default") { call ->
            val userId = call.userId()
            markDefault(userId, find(userId, call.required("id", "请选择地址")))
            Reply(null, "已设为默认地址")
        }
    }

    private fun own(userId: String) = server.rows("addresses").filter { it.get("userId").asString == userId }

    private fun find(userId: String, id: String) =
        own(userId).firstOrNull { it.get("id").asString == id } ?: throw ApiError(404, "地址不存在")

    private fun markDefault(userId: String, row: JsonObject) {
        own(userId).forEach { it.addProperty("isDefault", it === row) }
    }
}
