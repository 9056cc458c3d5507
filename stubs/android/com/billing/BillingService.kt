/*
 * Stand-in for the payment provider's billing service (its app-side kit and its servers), which
 * can't be reached here. Every payment it is asked for is kept in [requests] and answered unpaid
 * (result code -2), so the order stays unpaid. Only tests set [answerPaid]: then it answers paid
 * (0), after telling the backend at the payment's "notifyUrl", as the provider's notice would.
 */
package com.billing

import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object BillingService {

    /** The payment requests asked for, in order. */
    val requests = mutableListOf<String>()

    @Volatile
    var answerPaid = false

    /** Pays [payInfo] (JSON with "notifyUrl"); [done] gets the result code and message, on another thread. */
    fun pay(payInfo: String, done: (Int, String) -> Unit) {
        requests.add(payInfo)
        thread {
            if (!answerPaid) return@thread done(-2, "支付未完成")
            val notify = JsonParser.parseString(payInfo).asJsonObject.get("notifyUrl").asString
            (URL(notify).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                responseCode
                disconnect()
            }
            done(0, "支付成功")
        }
    }
}
