package com.talsanor.zhankebao.bean

/** A courier to pick: its name ([CancelType.text]) and code ([CancelType.value]). */
typealias ExpressCompany = CancelType
