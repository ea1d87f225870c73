package com.dalvatia.common

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.dalvatia.R
import com.dalvatia.advert.AdvertManager
import com.dalvatia.net.Http

/**
 * 第三方 SDK 初始化
 */
object SDKManager {

    private var advertInitialized = false

    /**
     * [isApplication] is true for the call from App.onCreate, before the user has agreed to the
     * privacy terms; MainActivity calls it again with false once a user is signed in. Safe to call
     * more than once.
     */
    fun init(context: Context, isApplication: Boolean) {
        Utils.init(context.applicationContext as Application)
        // The addresses the debug screens store in preferences "test" replace the built-in ones.
        val debug = context.getSharedPreferences("test", Context.MODE_PRIVATE)
        val host = debug.getString("host", "").orEmpty()
        if (host.isNotEmpty()) Http.setBaseUrl(host) else Http.initBaseUrl(context)
        AppConstants.GAME_WEB_VIEW_URL =
            debug.getString("game_webview_url", null) ?: AppConstants.GAME_WEB_VIEW_URL
        AppConstants.GAME_WEB_SOCKET_URL =
            debug.getString("game_websocket_url", null) ?: AppConstants.GAME_WEB_SOCKET_URL
        AppConstants.GAME_MQTT_BROKER_URL =
            debug.getString("game_mqtt_broker_url", null) ?: AppConstants.GAME_MQTT_BROKER_URL
        if (!isApplication && !advertInitialized) {
            advertInitialized = true
            AdvertManager.init(context.applicationContext, false, context.getString(R.string.app_name))
        }
    }
}
