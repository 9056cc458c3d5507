package com.selnotro.zhankebao.config

import android.content.Context
import com.base.library.ui.BaseUI
import com.base.library.ui.WebUI
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.callback.BannerCallback
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

/** A banner tap: "eleme" and "invite" go to [callback], any other banner with a url opens it. */
fun Context.bannerClick(banner: Banner, callback: BannerCallback?) {
    when (banner.type) {
        "eleme" -> callback?.elemeClick()
        "invite" -> callback?.inviteFriendClick()
        else -> if (!banner.url.isNullOrEmpty()) WebUI.start(this, banner.title, banner.url)
    }
}

/** The app's banner settings: turning every four seconds. */
fun ConvenientBanner<*>.defaultInit() {
    autoTurningTime = 4000
}

/** Shows [data] through [creator]; turning and looping only when [canLoop]. */
fun <T> ConvenientBanner<T>.resetNotify(creator: CBViewHolderCreator, data: List<T>?, canLoop: Boolean) {
    setPages(creator, data ?: emptyList()).setCanLoop(canLoop)
    if (canLoop) startTurning() else stopTurning()
}

/** Shares the picture at [filePath] to [media]. */
fun BaseUI.shareImage(filePath: String, media: SHARE_MEDIA) {
    ShareAction(this).setPlatform(media).withText(filePath).share()
}
