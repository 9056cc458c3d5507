package com.talsanor.zhankebao.bean

/** One step of a shipment's tracking: what happened ([context]) and when. */
class Express(val context: String? = null, val time: String? = null)
