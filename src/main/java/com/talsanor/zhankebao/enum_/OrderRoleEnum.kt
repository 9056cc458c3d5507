package com.talsanor.zhankebao.enum_

/** Whose orders a change is about: the mall's (Jx), the community's (YouSe), or the seller's sold ones (Sell). */
enum class OrderRoleEnum {
    Jx, YouSe, Sell
}
