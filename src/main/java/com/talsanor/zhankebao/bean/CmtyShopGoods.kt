package com.talsanor.zhankebao.bean

/** A goods row of a small store, as the contract's bindCommodities names it. */
class CmtyShopGoods(val id: String? = null)
