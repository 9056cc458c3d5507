/* The stub server's wallet endpoints: the signed-in user's balance records. */
package stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal

class WalletRoutes(private val server: StubServer) {

    fun register() {
        // flow "1": income, "-1": expense, anything else: all; newest first, paged.
        server.route("balance/details") { call ->
            val userId = call.userId()
            val flow = call.string("flow") ?: "0"
            val rows = server.rows("balanceRecords")
                .filter { it.get("userId").asString == userId }
                .filter {
                    val sign = BigDecimal(it.get("money").asString).signum()
                    when (flow) {
                        "1" -> sign > 0
                        "-1" -> sign < 0
                        else -> true
                    }
                }
                .sortedByDescending { it.get("createTime").asLong }
                .map(::balanceInfo)
            call.page(rows)
        }
    }

    private fun balanceInfo(record: JsonObject) = JsonObject().apply {
        val money = BigDecimal(record.get("money").asString)
        addProperty("id", record.get("id").asString)
        addProperty("moneyStr", (if (money.signum() > 0) "+" else "") + money.toPlainString())
        addProperty("typeName", record.get("typeName").asString)
        addProperty("createTime", record.get("createTime").asString)
    }
}
