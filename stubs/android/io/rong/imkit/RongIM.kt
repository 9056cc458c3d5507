/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongIM, which no registry serves and whose chat
 * service can't run here: startPrivateChat keeps whom a chat was opened with, in order, instead.
 */
package io.rong.imkit

import android.content.Context

class RongIM private constructor() {

    fun startPrivateChat(context: Context, targetId: String, title: String) {
        chats.add(targetId)
    }

    companion object {
        private val instance = RongIM()

        /** The target ids of the private chats opened so far. */
        val chats = mutableListOf<String>()

        @JvmStatic
        fun getInstance(): RongIM = instance
    }
}
