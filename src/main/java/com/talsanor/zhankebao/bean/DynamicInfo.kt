/*
 * Describes one feed entry in detail: the author, text, location, collect and praise flags, media
 * list and, for a product post, a nested goods record. Most fields are nullable strings left at
 * null until assigned, while the Boolean flags in the goods record default to false. Photo entries
 * serve both the post's photoList and the goods' photos, and each one's own type tells image from
 * video.
 */
package com.talsanor.zhankebao.bean

import com.selnotro.zhankebao.bean.ImToken

class DynamicInfo {
    class Comments {

    }

    /**
     * Every field is a val with a null initializer, so Kotlin code cannot give it another value
     * after construction.
     */
    class Photo {
        val create_time: String? = null
        val dataid: String? = null
        val id: String? = null
        val path: String? = null
        val pathUrl: String? = null
        val suffix: String? = null
        val tbcode: String? = null
        //image 图片 video 视频
        val type: String? = null
    }

    var address: String? = null
    var cmtyComments: List<Comments>? = null
    var connGoods: String? = null
    var content: String? = null
    var dataTag: String? = null
    var headimgUrl: String? = null
    var id: String? = null
    val im: ImToken? = null
    var isCollect: String? = null//是否被收藏
    var isMain: String? = null
    var isPraise: String? = null//是否被点赞
    var lat: String? = null
    var lng: String? = null
    /**
     * Typed as the nested MallGoods below, not the LifeCommodity used by Dynamic.ArticleDtos, so
     * the two goods shapes are separate classes.
     */
    var mallGoods: MallGoods? = null
    var photo: String? = null
    /**
     * Uses DynamicInfo.Photo, which has fields, unlike the empty Dynamic.Photo.
     */
    var photoList: List<Photo>? = null
    var price: String? = null//生活币价格
    var priceMarket: String? = null//人民币市场价
    var source: String? = null
    var title: String? = null
    var type: String? = null
    var userId: String? = null
    var userName: String? = null
    //商品
    class MallGoods{

        //防漏币编码
        var code: String? = null
        var linkUrl: String? = null
        var details: String? =null

        var shopName: String? =null
        /**
         * Unlike the string fields, this flag and recommend and isVideo are non-null, so a value
         * that is never set reads as false.
         */
        var self: Boolean = false//是否自营:有<退货说明>
        var recommend: Boolean = false//是否商家推荐:有人购买

        var id :String?  = null
        var idNum :String?  = null
        var userId :String?  = null
        var photo :String?  = null
        var name :String?  = null
        var ext :String?  = null
        /**
         * Resolves to the outer DynamicInfo.Photo, so goods photos share the post media shape and
         * its image or video type.
         */
        var photos :List<Photo>?  = null
        var priceMarket :String?  = null
        var address :String?  = null
        var city :String?  = null
        var district :String?  = null
        var province :String?  = null
        var used :String?  = null
          var tag :String?  = null
        var categoryName :String?  = null
        var lng :String?  = null
        var lat :String?  = null
        var statusName : String? =null
        var price :String?  = null
        var createTime :String?  = null
        var orderNo :String?  = null
        var unit :String?  = null
        var near :String?  = null
        var serves :String?  = null
        var specs :String?  = null
        var stock :String?  = null
        var keyword :String?  = null
        var source :String?  = null
        var praiseRatio :String?  = null
        var saleNum :String?  = null
        var distributionRate :String? = null //订单提成比例
        var gainMoney: String? = null//订单提成金额

        var categoryId: String? = null
         var isVideo: Boolean = false
        var status: String? = null
         var couponMoney: String? = null //已抵扣生活币数量
    }
}
