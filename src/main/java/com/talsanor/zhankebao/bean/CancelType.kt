package com.talsanor.zhankebao.bean

/** One choice of a pick list: the label shown and the value sent. */
class CancelType(val text: String? = null, val value: String? = null)
