/*
 * Wraps android.util.Log so that every message goes out under the single tag "LogInfo", and all
 * four levels are gated by isDebug.
 */
package com.dalvatia.util

import android.util.Log

object LogUtil {

    private val isDebug: Boolean = true

    private const val TAG = "LogInfo"

    fun d(message: String) {
        if (isDebug) Log.d(TAG, message)
    }

    fun i(message: String) {
        if (isDebug) Log.i(TAG, message)
    }

    fun w(message: String) {
        if (isDebug) Log.w(TAG, message)
    }

    fun e(message: String) {
        if (isDebug) Log.e(TAG, message)
    }
}
