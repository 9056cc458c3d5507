package com.selnotro.zhankebao.bean

/** What the home tab shows: banners, menus, the category tabs, the flash sale and the good goods. */
class HomeData(
    val topIcon: Icon? = null,
    val topBanners: List<Banner>? = null,
    val zkbTopBanners: List<Banner>? = null,
    val topBannersBg: List<Banner>? = null,
    val funNavs: List<Menus>? = null,
    val goodsTypes: List<Category>? = null,
    val timeRushBuy: RushBuy? = null,
    val goodGoods: List<Commodity>? = null
) {
    class Icon(val photo: String? = null, val url: String? = null)

    /** A menu entry; [code] names a platform (PlatformEnum) or "ele". */
    class Menus(val name: String? = null, val icon: String? = null, val code: String? = null)

    /** The flash-sale session on now: its time [scene], seconds left, goods and session [code]. */
    class RushBuy(
        val scene: String? = null,
        val countdownSecond: Long = 0,
        val goods: List<Commodity>? = null,
        val code: String? = null
    )
}
