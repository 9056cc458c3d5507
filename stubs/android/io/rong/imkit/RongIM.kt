/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongIM, which no registry serves and whose chat
 * service can't run here: startPrivateChat keeps whom a chat was opened with, in order, and reads
 * that conversation; the conversation list keeps each conversation's last message and unread count.
 */
package io.rong.imkit

import android.content.Context

class RongIM private constructor() {

    /** A conversation with [targetId]: its last message and how many messages are unread. */
    class Conversation(val targetId: String, var lastMessage: String, var unread: Int)

    fun startPrivateChat(context: Context, targetId: String, title: String) {
        chats.add(targetId)
        conversations.firstOrNull { it.targetId == targetId }?.unread = 0
    }

    /** The unread messages of every conversation. */
    val totalUnreadCount: Int get() = conversations.sumOf { it.unread }

    companion object {
        private val instance = RongIM()

        /** The target ids of the private chats opened so far. */
        val chats = mutableListOf<String>()

        /** The user's conversations, latest first. */
        val conversations = mutableListOf<Conversation>()

        @JvmStatic
        fun getInstance(): RongIM = instance
    }
}
