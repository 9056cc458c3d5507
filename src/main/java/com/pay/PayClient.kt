package com.pay

import android.os.Handler
import android.os.Looper
import com.billing.BillingService
import org.greenrobot.eventbus.EventBus

/** Hands a payment to the billing service; its answer comes back on the main thread and is posted as a [PayEvent]. */
object PayClient {

    /** [payInfo]: the backend's signed payment request for the billing service. */
    fun pay(payInfo: String, done: (PayEvent) -> Unit) {
        BillingService.pay(payInfo) { code, message ->
            Handler(Looper.getMainLooper()).post {
                val event = PayEvent(code, message)
                done(event)
                EventBus.getDefault().post(event)
            }
        }
    }
}
