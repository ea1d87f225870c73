package com.dalvatia.common

/**
 * 常量
 */
object AppConstants {

    // 11-digit mainland mobile number
    val PHONE_REGEX = Regex("^1\\d{10}$")

    val EMAIL_REGEX = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    // Game addresses; GameDebugActivity changes them and SDKManager reads them back at start.
    var GAME_RUN_WEBRTC = false

    var GAME_WEB_VIEW_URL = "https://drive.example?dev="

    var GAME_WEB_SOCKET_URL = "wss://signal.example/websocket?dev="

    var GAME_MQTT_BROKER_URL = "tcp://mqtt.example:1883"
}
