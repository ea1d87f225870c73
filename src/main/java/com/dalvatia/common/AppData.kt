package com.dalvatia.common

import android.content.Context
import com.dalvatia.config.Config
import com.dalvatia.model.User
import com.dalvatia.util.SPUtil
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 全局数据
 */
object AppData {

    private val _user = MutableStateFlow(User())

    /** The signed-in user as an observable; [user] reads and writes the same value. */
    val userFlow: StateFlow<User> = _user.asStateFlow()

    var user: User
        get() = _user.value
        set(value) {
            _user.value = value
        }

    // The login token that login stores in preferences.
    val token: String get() = SPUtil.getString(Config.loginToken, "")

    // The in-app language, else the system one, in the form "zh_CN".
    val language: String
        get() = SPUtil.getString(Config.keyLocaleLanguage, "").ifEmpty {
            Locale.getDefault().let { "${it.language}_${it.country}" }
        }

    val isAuditStatus = MutableStateFlow(false)

    val addGroupQrName = MutableStateFlow("")

    val addGroupQrUrl = MutableStateFlow("")

    val whatsappUrl = MutableStateFlow("")

    fun logout(context: Context) {
        SPUtil.putString(Config.loginToken, "")
        user = User()
    }
}
