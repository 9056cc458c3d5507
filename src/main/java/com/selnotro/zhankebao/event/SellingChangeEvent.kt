package com.selnotro.zhankebao.event

/** Show the flash-sale session [code]. */
class SellingChangeEvent(val code: String?)
