package com.talsanor.zhankebao.bean

import com.google.gson.annotations.SerializedName
import com.selnotro.zhankebao.bean.Picture

/** A review of a goods item by a buyer: its stars (1 to 5) and pictures too when one order line's. */
class Evaluate(
    val userName: String? = null,
    @SerializedName(value = "headimg", alternate = ["headimgUrl"])
    val headimg: String? = null,
    val content: String? = null,
    val createTime: String? = null,
    val starNum: String? = null,
    val photoList: List<Picture>? = null
)
