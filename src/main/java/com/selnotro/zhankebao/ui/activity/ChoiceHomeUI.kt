package com.selnotro.zhankebao.ui.activity

import com.google.gson.JsonObject
import com.selnotro.zhankebao.enum_.PlatformEnum

/** The home of the app's own mall (精选): its goods, best sellers first. */
class ChoiceHomeUI : GoodsListUI() {

    override val title = PlatformEnum.YouMi.title

    override fun params() = JsonObject().apply {
        addProperty("source", PlatformEnum.YouMi.code)
        addProperty("orderType", "sale")
    }
}
