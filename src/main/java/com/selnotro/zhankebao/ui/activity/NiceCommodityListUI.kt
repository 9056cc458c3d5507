package com.selnotro.zhankebao.ui.activity

import com.google.gson.JsonObject

/** Good-value goods (tagged "nice"), of every platform. */
class NiceCommodityListUI : GoodsListUI() {

    override val title = "超值好物"

    override fun params() = JsonObject().apply { addProperty("tag", "nice") }
}
