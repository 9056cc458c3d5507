/*
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction, which no registry serves and whose
 * targets (WeChat) can't run here: share() keeps what it was asked to share, in order, instead.
 */
package com.umeng.socialize

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareAction(private val activity: Activity) {

    private var platform: SHARE_MEDIA? = null
    private var text: String? = null

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { this.platform = platform }

    fun withText(text: String?): ShareAction = apply { this.text = text }

    fun share() {
        shared.add("$platform: $text")
    }

    companion object {
        /** What was shared so far, as "PLATFORM: text". */
        val shared = mutableListOf<String>()
    }
}
