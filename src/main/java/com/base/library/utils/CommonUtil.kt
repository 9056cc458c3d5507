/*
 * Formats epoch milliseconds as text with a date pattern, in the device's default time zone.
 */
package com.base.library.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {

    /** Formats epoch milliseconds with [pattern]. */
    fun time(millis: Long, pattern: String = "yyyy-MM-dd HH:mm"): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
}
