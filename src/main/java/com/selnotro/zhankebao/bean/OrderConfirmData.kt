package com.selnotro.zhankebao.bean

/** A checkout: its goods lines and totals (goods money, freight, to pay). */
class OrderConfirmData {
    var goods: MutableList<ShopCartStore.ShopCartGood>? = null
    var orderMoney: String? = null
    var freightMoney: String? = null
    var payMoney: String? = null
}
