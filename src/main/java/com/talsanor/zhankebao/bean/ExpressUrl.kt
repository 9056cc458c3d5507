package com.talsanor.zhankebao.bean

/** An order's shipment: the courier, its tracking code and the tracking, newest step first. */
class ExpressUrl(val expressType: String? = null, val expressCode: String? = null, val expressRecords: List<Express>? = null)
