package com.dalvatia.common

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.ConcurrentHashMap
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * MQTT 客户端：整个进程共用一个到 AppConstants.GAME_MQTT_BROKER_URL 的连接。
 * Topics subscribed before the connection completes are subscribed as soon as it does (and again
 * after an automatic reconnect). Each message is handed to its topic's callback on the main thread,
 * because the callbacks write Compose state and may show a Toast. A publish made while not
 * connected is dropped.
 */
object MQTTManager {

    private const val QOS = 0

    @Volatile
    private var client: MqttAsyncClient? = null

    // 话题 -> 消息回调
    private val topicCallbacks = ConcurrentHashMap<String, (String) -> Unit>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Starts the connection unless one is already open or being opened.
     */
    @Synchronized
    fun connect() {
        if (client != null) return
        try {
            val mqttClient = MqttAsyncClient(
                AppConstants.GAME_MQTT_BROKER_URL,
                MqttAsyncClient.generateClientId(),
                MemoryPersistence()
            )
            mqttClient.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    LogUtils.d("LogInfo", "MQTT connected: $serverURI")
                    // clearHeartbeat ran while (re)connecting: this client is no longer wanted. Paho
                    // refuses a disconnect from its own callback thread, hence the post.
                    if (client !== mqttClient) {
                        mainHandler.post { release(mqttClient) }
                        return
                    }
                    topicCallbacks.keys.forEach { subscribe(mqttClient, it) }
                }

                override fun connectionLost(cause: Throwable?) {
                    LogUtils.e("LogInfo", "MQTT connection lost", cause)
                }

                override fun messageArrived(topic: String, message: MqttMessage) {
                    val payload = String(message.payload, Charsets.UTF_8)
                    mainHandler.post { topicCallbacks[topic]?.invoke(payload) }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {
                }
            })
            val options = MqttConnectOptions().apply {
                isCleanSession = true
                isAutomaticReconnect = true
            }
            client = mqttClient
            mqttClient.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtils.e("LogInfo", "MQTT connect failed", exception)
                    // The next connect() tries again.
                    synchronized(this@MQTTManager) {
                        if (client === mqttClient) client = null
                    }
                    close(mqttClient)
                }
            })
        } catch (e: Exception) {
            LogUtils.e("LogInfo", "MQTT connect failed", e)
            client = null
        }
    }

    fun publishMessage(topic: String, message: String) {
        val mqttClient = client
        if (mqttClient == null || !mqttClient.isConnected) {
            LogUtils.e("LogInfo", "MQTT not connected, dropped: $topic $message")
            return
        }
        try {
            mqttClient.publish(topic, message.toByteArray(Charsets.UTF_8), QOS, false)
        } catch (e: Exception) {
            LogUtils.e("LogInfo", "MQTT publish failed", e)
        }
    }

    fun subscribeToTopic(topic: String, onMessage: (String) -> Unit) {
        topicCallbacks[topic] = onMessage
        val mqttClient = client ?: return
        // Not connected yet: connectComplete subscribes it.
        if (mqttClient.isConnected) subscribe(mqttClient, topic)
    }

    fun unsubscribeToTopic(topic: String) {
        topicCallbacks.remove(topic)
        val mqttClient = client ?: return
        if (!mqttClient.isConnected) return
        try {
            mqttClient.unsubscribe(topic)
        } catch (e: Exception) {
            LogUtils.e("LogInfo", "MQTT unsubscribe failed", e)
        }
    }

    /**
     * Ends the game session's MQTT state: the callbacks (the device heartbeat listener among them)
     * are dropped and the connection, with its keep-alive, is closed.
     */
    @Synchronized
    fun clearHeartbeat() {
        topicCallbacks.clear()
        val mqttClient = client ?: return
        client = null
        release(mqttClient)
    }

    private fun subscribe(mqttClient: MqttAsyncClient, topic: String) {
        try {
            mqttClient.subscribe(topic, QOS)
        } catch (e: Exception) {
            LogUtils.e("LogInfo", "MQTT subscribe failed", e)
        }
    }

    private fun release(mqttClient: MqttAsyncClient) {
        try {
            mqttClient.disconnect(null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) = close(mqttClient)
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) =
                    close(mqttClient)
            })
        } catch (e: Exception) {
            // Not connected (or still connecting: connectComplete releases it then).
            close(mqttClient)
        }
    }

    private fun close(mqttClient: MqttAsyncClient) {
        try {
            mqttClient.close()
        } catch (e: Exception) {
            LogUtils.e("LogInfo", "MQTT close failed", e)
        }
    }
}
