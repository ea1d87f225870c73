/*
 * Holds shared string keys, such as the saved login token key and a login-state change event name.
 */
package com.dalvatia.config

/**
 * 存放通用 key
 */
object Config {
    //登录的token
    const val loginToken = "loginToken"


    const val keyLocaleLanguage = "keyLocaleLanguage"

    //是否是第一次安装（未修改应用内语言）
    const val isFirst = "isFirst"

    //登录状态发生改变的事件
    const val eventLoginStateChange = "eventLoginStateChange"
}
