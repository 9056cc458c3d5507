package com.talsanor.zhankebao.bean

import com.google.gson.annotations.SerializedName

/** A review of a goods item by a buyer. */
class Evaluate(
    val userName: String? = null,
    @SerializedName(value = "headimg", alternate = ["headimgUrl"])
    val headimg: String? = null,
    val content: String? = null,
    val createTime: String? = null
)
