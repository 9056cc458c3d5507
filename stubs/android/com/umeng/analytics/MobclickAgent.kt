/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent, which no registry serves: it
 * keeps the events it is told, in order, instead of sending them.
 */
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    /** The event ids told so far. */
    val events = mutableListOf<String>()

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        events.add(eventId)
    }
}
