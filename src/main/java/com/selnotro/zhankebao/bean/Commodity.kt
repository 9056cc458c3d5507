package com.selnotro.zhankebao.bean

/** A goods item as lists show it; [source] names its platform ("mall", "taob", "jd", ...). */
class Commodity {
    var id: String? = null
    var shopId: String? = null
    var mchUserId: String? = null
    var name: String? = null
    var photo: String? = null
    var source: String? = null
    var self: Boolean = false
    var price: String? = null
    var priceMarket: String? = null
    var couponMoney: String? = null
    var gainMoney: String? = null
    var saleNum: Int = 0
    var labels: List<String>? = null
    // Flash sales: "0" not started, "1" on sale; the share sold, as "37%"; the user's reminder.
    var rushBuyStatus: String? = null
    var rushBuyRatio: String? = null
    var rushBuyRemind: Boolean = false
}
