package com.talsanor.zhankebao.event

import com.talsanor.zhankebao.enum_.OrderRoleEnum

/** Orders of [orderRoleEnum] changed: their lists reload. */
class OrderChangeEvent(val orderRoleEnum: OrderRoleEnum)
