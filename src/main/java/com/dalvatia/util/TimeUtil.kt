/*
 * Formats epoch milliseconds as text in the default locale and time zone, with a new formatter on
 * each call.
 */
package com.dalvatia.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    fun timestampToString(timeMillis: Long): String = formatDate(timeMillis, "yyyy-MM-dd HH:mm:ss")
}

fun formatDate(timeMillis: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMillis))
