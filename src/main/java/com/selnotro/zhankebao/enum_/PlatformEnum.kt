package com.selnotro.zhankebao.enum_

/** The shopping platforms whose goods the app lists; [code] is a goods item's source. */
enum class PlatformEnum(val code: String, val title: String) {
    TaoBao("taob", "淘宝"),
    JingDong("jd", "京东"),
    PinDuoDuo("pdd", "拼多多"),
    SuNing("sn", "苏宁"),
    WeiPinHui("wph", "唯品会"),
    YouMi("mall", "精选")
}
