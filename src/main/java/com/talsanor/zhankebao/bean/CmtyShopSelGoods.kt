package com.talsanor.zhankebao.bean

/** A goods row picked for a small store, as the contract's bindCommodities names it. */
class CmtyShopSelGoods(val id: String? = null)
