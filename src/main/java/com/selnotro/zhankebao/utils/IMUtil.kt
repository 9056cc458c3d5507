package com.selnotro.zhankebao.utils

import com.selnotro.zhankebao.YouMiApplication
import io.rong.imkit.RongIM

/** Opens chats through the IM kit. */
object IMUtil {

    /** A private chat with the IM user [identifier]. */
    fun openChatUI(identifier: String?) {
        RongIM.getInstance().startPrivateChat(YouMiApplication.instance, identifier ?: return, "")
    }
}
