package com.selnotro.zhankebao.utils

import android.content.Context
import com.selnotro.zhankebao.YouMiApplication
import io.rong.imkit.RongIM

/** Opens chats through the IM kit. */
object IMUtil {

    /** A private chat with the IM user [identifier]. */
    fun openChatUI(identifier: String?) {
        RongIM.getInstance().startPrivateChat(YouMiApplication.instance, identifier ?: return, "")
    }

    /** A private chat with user [userId], e.g. an order's buyer. */
    fun openKeFu(context: Context, userId: String?) {
        RongIM.getInstance().startPrivateChat(context, userId ?: return, "")
    }
}
