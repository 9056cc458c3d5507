/* Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (the share targets), which no registry serves. */
package com.umeng.socialize.bean

@Suppress("ClassName")
enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    MORE
}
