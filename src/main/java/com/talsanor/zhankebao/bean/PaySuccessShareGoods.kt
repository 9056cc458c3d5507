package com.talsanor.zhankebao.bean

/** A goods item of a paid order, offered for sharing. */
class PaySuccessShareGoods {
    var id: String? = null
    var name: String? = null
    var photo: String? = null
    var price: String? = null
    var source: String? = null
    var self: Boolean = false
    var shopName: String? = null
}
