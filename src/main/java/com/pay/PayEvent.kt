package com.pay

/** The end of a payment: [resultCode] 0 paid, anything else not paid, as [message] says. */
class PayEvent(val resultCode: Int, val message: String?)
