/* The stub server's profile endpoints: saving the signed-in user's profile, their team and their store's figures. */
package stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class ProfileRoutes(private val server: StubServer) {

    fun register() {
        // Sets the nickname and, with "headimg" (a file uploaded before), the avatar.
        server.route("user/update") { call ->
            val user = call.requireUser()
            val nickname = call.required("nickname", "请输入昵称")
            if (nickname.length > 20) throw ApiError(400, "昵称不能超过20个字")
            call.string("headimg")?.takeIf { it.isNotEmpty() }?.let {
                if (it !in server.files) throw ApiError(400, "头像不存在: $it")
                user.addProperty("headimgUrl", "${call.host}/files/$it")
            }
            user.addProperty("nickname", nickname)
            Reply(server.publicUser(user), "保存成功")
        }
        // The signed-in user's coupons of one status, the ones ending soonest first.
        server.route("coupon/list") { call ->
            val userId = call.userId()
            val status = call.string("status") ?: "0"
            call.page(server.rows("userCoupons").filter { it.get("userId").asString == userId && couponStatus(it) == status }
                .map { row ->
                    JsonObject().apply {
                        for (key in listOf("id", "name", "money", "minMoney", "goodsIds")) add(key, row.get(key))
                        addProperty("endTime", (row.get("createTime").asLong + row.get("validDays").asLong * 86400).toString())
                        addProperty("status", status)
                    }
                }.sortedBy { it.get("endTime").asLong })
        }
        // tab 0: the users the signed-in user invited; 1: the users those invited.
        server.route("team/members") { call ->
            val direct = invited(setOf(call.userId()))
            val rows = if (call.string("tab") == "1") invited(direct.map { it.get("id").asString }.toSet()) else direct
            call.page(rows.map { user ->
                JsonObject().apply {
                    for (key in listOf("id", "nickname", "headimgUrl", "identity")) add(key, user.get(key))
                    addProperty("phone", user.get("phone").asString.replaceRange(3, 7, "****"))
                }
            })
        }
        // From the user's order income: own orders today, this month and in all; the team: every member below.
        server.route("store/data") { call ->
            val userId = call.userId()
            val orders = server.rows("incomeRecords").filter { it.get("userId").asString == userId && !it.get("team").asBoolean }
            val today = LocalDate.now()
            val todays = orders.filter { date(it) == today }
            val months = orders.filter { date(it).let { d -> d.year == today.year && d.month == today.month } }
            var level = invited(setOf(userId))
            var team = 0
            while (level.isNotEmpty()) {
                team += level.size
                level = invited(level.map { it.get("id").asString }.toSet())
            }
            JsonObject().apply {
                addProperty("todayOrderNum", todays.size)
                addProperty("todayIncome", sum(todays))
                addProperty("monthOrderNum", months.size)
                addProperty("monthIncome", sum(months))
                addProperty("totalOrderNum", orders.size)
                addProperty("totalIncome", sum(orders))
                addProperty("teamNum", team)
            }
        }
    }

    /** "0" usable, "1" used, "2" expired (past createTime plus validDays). */
    private fun couponStatus(row: JsonObject): String = when {
        row.get("used").asBoolean -> "1"
        row.get("createTime").asLong + row.get("validDays").asLong * 86400 < System.currentTimeMillis() / 1000 -> "2"
        else -> "0"
    }

    private fun invited(inviters: Set<String>) =
        server.rows("users").filter { it.get("inviterId")?.takeUnless { v -> v.isJsonNull }?.asString in inviters }

    private fun date(row: JsonObject): LocalDate =
        Instant.ofEpochSecond(row.get("createTime").asLong).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun sum(rows: List<JsonObject>): String =
        rows.fold(BigDecimal.ZERO) { total, row -> total + BigDecimal(row.get("money").asString) }.setScale(2).toPlainString()
}
