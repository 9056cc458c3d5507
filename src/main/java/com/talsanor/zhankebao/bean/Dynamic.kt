/*
 * Holds one page of feed data: a list of article or goods entries, a list of short merchant
 * records and a total kept as text. Every field is nullable and starts as null until assigned. The
 * only computed value is layoutType on each entry, which turns type and photo presence into a
 * layout code.
 */
package com.talsanor.zhankebao.bean

import com.selnotro.zhankebao.bean.LifeCommodity

class Dynamic {
    class ArticleDtos {
        var address: String? = null//文章：目的地址、商品：发货地址
        var authStatus: String? = null
        var connGoods: String? = null
        var content: String? = null
        /* 我的动态：我的可抵商品消费数
         品牌圈：该动态是否可抵专柜优惠券的商品消耗
         商品：生活币价格 */
        var couponMoney: String? = null
        var dataTag: String? = null
        var headimgUrl: String? = null
        var id: String? = null
        var isMain: String? = null
        /* 文章：目的纬度
         商品：发货地区纬度*/
        var lat: String? = null
        /* 文章：目的经度
        商品：发货地区经度*/
        var lng: String? = null
        var mallGoods: LifeCommodity? = null
        var photo: String? = null
        var photoList: List<Photo>? = null
        //商品：市场价
        var priceMarket: String? = null
        var price: String? = null
        var source: String? = null
        var stock: String? = null
        var title: String? = null
        var type: String? = null
        var userId: String? = null
        var userName: String? = null

        /**
         * Recomputed on each read. Type "1" gives "1" when photoList has at least one entry, and
         * "3" when it is null or empty (for example photoList = []). Type "2" gives "2". A null or
         * any other type gives an empty string.
         */
        val layoutType: String get() {
            type?.let { r ->
                when (r) {
                    "1" -> return if (photoList.isNullOrEmpty()) "3" else "1"//文字和文字加图
                    "2" -> return "2"
                    else -> {}
                }
            }

            return ""
        }
    }

    class Photo {

    }

    class MerchantShortDtos {
        var id: String? = null
        var logo: String? = null
        var mchUserId: String? = null
        var name: String? = null
        var type: String? = null
    }

    var articleDtos: List<ArticleDtos>? = null
    var merchantShortDtos: List<MerchantShortDtos>? = null
    var sum: String? = null
}
