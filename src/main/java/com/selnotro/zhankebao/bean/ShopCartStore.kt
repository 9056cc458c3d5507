package com.selnotro.zhankebao.bean

/** One store's goods in the cart. */
class ShopCartStore {
    var mchUserId: String? = null
    var mchName: String? = null
    var mchLogo: String? = null
    var haveCoupon: Boolean = false
    val goods: MutableList<ShopCartGood>? = null

    /** Every good of the store is ticked (a store without goods counts as ticked). */
    val isAllSelect: Boolean
        get() = goods?.all { it.isSelect } ?: true

    fun allSelect(select: Boolean) {
        goods?.forEach { it.isSelect = select }
    }

    /** One SKU in the cart, with its amount; [isSelect] is the tick, kept on the phone only. */
    class ShopCartGood {
        var goodsId: String? = null
        var goodsSkuId: String? = null
        var goodsName: String? = null
        var goodsPhoto: String? = null
        var skuName: String? = null
        var price: String? = null
        var stock: Int = 0
        var amount: Int = 0
        var isSelect: Boolean = false
    }
}
