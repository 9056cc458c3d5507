package com.talsanor.zhankebao.bean

import com.selnotro.zhankebao.bean.ImToken

/** A user's page: who they are, their counts, and whether the viewer follows them ("1") or not ("0"). */
class UserStore(
    val name: String? = null,
    val logo: String? = null,
    val identitys: String? = null,
    val followNum: String? = null,
    val fansNum: String? = null,
    val praiseNum: String? = null,
    val collectNum: String? = null,
    val goodsNum: String? = null,
    val dynamicNum: String? = null,
    val forHelpNum: String? = null,
    val isFollow: String? = null,
    val im: ImToken? = null
)
