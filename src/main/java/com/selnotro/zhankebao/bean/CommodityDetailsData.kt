package com.selnotro.zhankebao.bean

/** A goods item with its SKUs, coupons, seller, like goods and whether the user has collected it. */
class CommodityDetailsData {

    class CommodityDetails {
        var id: String? = null
        var userId: String? = null
        var userName: String? = null
        var userHead: String? = null
        var name: String? = null
        var details: String? = null
        var photo: String? = null
        var photos: List<Picture>? = null
        var videoFile: Picture? = null
        var source: String? = null
        var self: Boolean = false
        var status: String? = null
        var price: String? = null
        var priceMarket: String? = null
        var saleNum: Int = 0
        var couponMoney: String? = null
        var gainMoney: String? = null
        var economizeMoney: String? = null
        var stock: String? = null
        var freight: String? = null
        var address: String? = null
        var isVideo: Boolean = false
        // A flash sale of the goods: its state ("0" not started), session and start, and the user's reminder.
        var rushBuy: Boolean = false
        var rushBuyStatus: String? = null
        var timeCode: String? = null
        var startTimeStr: String? = null
        var rushBuyRemind: Boolean = false
    }

    class Sku(val id: String = "", val name: String? = null, val price: String? = null, val stock: Int = 0)

    class Coupon(val name: String? = null, val couponName: String? = null, val startTime: String? = null, val endTime: String? = null)

    /** What the user would earn as a VIP member. */
    class Upgrade(val reduceMoney: String? = null, val reduceSzMoney: String? = null)

    class Merchant(val mchName: String? = null, val address: String? = null, val lng: String? = null, val lat: String? = null)

    var info: CommodityDetails? = null
    var skus: List<Sku>? = null
    var coupons: List<Coupon>? = null
    var upgrade: Upgrade? = null
    var recommends: List<Commodity>? = null
    var merchant: Merchant? = null
    var mchKf: ImToken? = null
    var haveCollection: Boolean = false
}
