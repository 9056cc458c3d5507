/* The stub server's member home endpoints: the member's figures and banners, and the college articles. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

class VipRoutes(private val server: StubServer) {

    fun register() {
        // Income in all, the users invited, how many of them are VIP members of the gold goal.
        server.route("vip/info") { call ->
            val userId = call.userId()
            val team = server.rows("users").filter { it.get("inviterId")?.takeUnless { v -> v.isJsonNull }?.asString == userId }
            JsonObject().apply {
                addProperty("accumulativeMoney", server.rows("incomeRecords").filter { it.get("userId").asString == userId }
                    .fold(BigDecimal.ZERO) { total, row -> total + BigDecimal(row.get("money").asString) }.setScale(2).toPlainString())
                addProperty("teamNum", team.size.toString())
                addProperty("numerator", team.count { it.get("identity").asString == "1" }.toString())
                addProperty("denominator", GOLD_VIP_GOAL.toString())
                add("topBanners", JsonArray().apply {
                    server.rows("banners").filter { it.get("place").asString == "vip" }
                        .forEach { add(it.deepCopy().apply { addProperty("url", call.host + get("url").asString) }) }
                })
            }
        }
        // The articles, their own pages ("/files/...") as addresses on the host, paged.
        server.route("school/articles") { call ->
            call.page(server.rows("articles").map { row ->
                row.deepCopy().apply { addProperty("url", call.host + get("url").asString) }
            })
        }
    }

    companion object {
        /** VIP members a team needs for a gold VIP. */
        const val GOLD_VIP_GOAL = 10
    }
}
