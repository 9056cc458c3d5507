package com.talsanor.zhankebao.bean

/** An order's shipment tracking, newest step first. */
class ExpressUrl(val expressRecords: List<Express>? = null)
