/* The stub server's wallet endpoints: the signed-in user's balance, records, income and cash-outs. */
package stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Builds every wallet answer from the "balanceRecords" and "incomeRecords" rows, with no stored
 * balance: the balance is the sum of a user's signed record amounts, and the withdrawable amount
 * is that sum minus "frozen", floored at zero. A withdrawal appends a negative record, so later
 * balance, detail and withdrawal calls reflect it. The routes exist only after register() has run.
 */
class WalletRoutes(private val server: StubServer) {

    fun register() {
        // flow "1": income, "-1": expense, anything else: all; newest first, paged.
        server.route("balance/details") { call ->
            val flow = call.string("flow") ?: "0"
            val rows = records(call.userId())
                .filter {
                    val sign = money(it).signum()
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
        server.route("balance/info") { call -> balance(call.requireUser()) }
        server.route("balance/types") { server.table("incomeTypes") }
        // The income of a period ("1" today, "2" yesterday, "3" this month, "4" last month), of one
        // platform when "type" names one.
        server.route("balance/summary") { call ->
            val userId = call.userId()
            val period = period(call.string("period"))
            val type = call.string("type").orEmpty()
            val rows = server.rows("incomeRecords").filter {
                it.get("userId").asString == userId && period(date(it)) &&
                    (type.isEmpty() || it.get("platform").asString == type)
            }
            val (team, own) = rows.partition { it.get("team").asBoolean }
            JsonObject().apply {
                addProperty("income", sum(rows.filter { it.get("settled").asBoolean }))
                addProperty("myOrderNum", own.size)
                addProperty("myOrderYjIncome", sum(own))
                addProperty("teamOrderNum", team.size)
                addProperty("teamOrderYjIncome", sum(team))
            }
        }
        // Cashes "money" out: a positive amount of at most two decimals, within the withdrawable balance.
        server.route("balance/withdraw") { call ->
            val user = call.requireUser()
            val money = call.string("money")?.toBigDecimalOrNull()
                ?.takeIf { it.signum() > 0 && it.scale() <= 2 } ?: throw ApiError(400, "请输入正确的提现金额")
            if (money > canWithdrawal(user)) throw ApiError(2001, "超出可提现金额")
            server.table("balanceRecords").add(JsonObject().apply {
                addProperty("id", "b" + (server.table("balanceRecords").size() + 1))
                addProperty("userId", user.get("id").asString)
                addProperty("money", money.negate().setScale(2).toPlainString())
                addProperty("typeName", "提现")
                addProperty("createTime", (System.currentTimeMillis() / 1000).toString())
            })
            Reply(balance(user), "提现申请已提交")
        }
    }

    private fun records(userId: String) = server.rows("balanceRecords").filter { it.get("userId").asString == userId }

    private fun money(row: JsonObject) = BigDecimal(row.get("money").asString)

    private fun sum(rows: List<JsonObject>): String =
        rows.fold(BigDecimal.ZERO) { total, row -> total + money(row) }.setScale(2).toPlainString()

    /** The balance is what the records add up to; "frozen" of it can't be cashed out yet. */
    private fun canWithdrawal(user: JsonObject): BigDecimal =
        (BigDecimal(sum(records(user.get("id").asString))) - BigDecimal(user.get("frozen")?.asString ?: "0"))
            .max(BigDecimal.ZERO).setScale(2)

    private fun balance(user: JsonObject) = JsonObject().apply {
        val records = records(user.get("id").asString)
        addProperty("balance", sum(records))
        addProperty("totalBalance", sum(records.filter { money(it).signum() > 0 }))
        addProperty("canWithdrawal", canWithdrawal(user).toPlainString())
        addProperty("unsettled", sum(server.rows("incomeRecords").filter {
            it.get("userId") == user.get("id") && !it.get("settled").asBoolean
        }))
    }

    private fun date(row: JsonObject): LocalDate =
        Instant.ofEpochSecond(row.get("createTime").asLong).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun period(code: String?): (LocalDate) -> Boolean {
        val today = LocalDate.now()
        return when (code) {
            "2" -> { date -> date == today.minusDays(1) }
            "3" -> { date -> date.year == today.year && date.month == today.month }
            "4" -> { date -> today.minusMonths(1).let { date.year == it.year && date.month == it.month } }
            else -> { date -> date == today }
        }
    }

    private fun balanceInfo(record: JsonObject) = JsonObject().apply {
        val money = money(record)
        addProperty("id", record.get("id").asString)
        addProperty("moneyStr", (if (money.signum() > 0) "+" else "") + money.toPlainString())
        addProperty("typeName", record.get("typeName").asString)
        addProperty("createTime", record.get("createTime").asString)
    }
}
