package com.selnotro.zhankebao.config

import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication

object UrlConfig {

    /** The backend's base URL: the system property "zhankebao.base.url", else the base_url setting. */
    val BASE_URL: String
        get() = System.getProperty("zhankebao.base.url")
            ?: YouMiApplication.instance.getString(R.string.base_url)

    /** The page on rebates (返利说明). */
    val RETURN_AGREEMENT: String
        get() = BASE_URL.trimEnd('/') + "/files/html/return_agreement.html"

    /** The page on promotion (晋升说明) of members. */
    val VIP_UPDATE: String
        get() = BASE_URL.trimEnd('/') + "/files/html/vip_update.html"
}
