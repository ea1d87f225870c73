/*
 * Reads and writes strings, booleans and ints in the app's private preferences file "app". Every
 * put uses apply, so the call returns before the value reaches disk.
 */
package com.dalvatia.util

import android.content.Context
import com.dalvatia.App

/**
 * SharedPreferences 工具
 */
object SPUtil {

    private val sp get() = App.instance.getSharedPreferences("app", Context.MODE_PRIVATE)

    /**
     * A stored null comes back as default.
     */
    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}
