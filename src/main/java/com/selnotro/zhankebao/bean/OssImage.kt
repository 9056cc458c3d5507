package com.selnotro.zhankebao.bean

/** An uploaded file: [ossPath] is what the backend stores, [url] where it can be fetched. */
class OssImage(val ossPath: String? = null, val url: String? = null)
