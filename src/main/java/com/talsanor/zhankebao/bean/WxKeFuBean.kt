package com.talsanor.zhankebao.bean

/** Customer service's WeChat number. */
class WxKeFuBean(val weixinNum: String? = null)
