package com.talsanor.zhankebao.bean

/** Customer service's contact: a QQ or WeChat id. */
class NewIosers(val qqorweixinStr: String? = null)
