// Stand-in of the car (or tank), not a real device: an MQTT client that keeps every command the
// app publishes on app2dev/<number>, sends a type-1 heartbeat on dev2app/<number> every second
// and, for a tank, its turret angle on dev_rtinfo/<number>. Turret commands (pins 26 and 24,
// value 1) turn that angle; nothing else is driven.
package standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DeviceStandIn(val brokerUrl: String, val number: String, val tank: Boolean) {
    /** Every payload received on app2dev/<number>, in arrival order. */
    val received: MutableList<String> = CopyOnWriteArrayList()

    /** Turret angle in degrees (tank only), reported on dev_rtinfo/<number>. */
    @Volatile
    var angle: Float = 0f

    private val gson = Gson()
    private var client: MqttClient? = null
    private var timer: ScheduledExecutorService? = null

    fun start() {
        val c = MqttClient(brokerUrl, "device-$number-" + UUID.randomUUID().toString().take(8), MemoryPersistence())
        c.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            override fun messageArrived(topic: String, message: MqttMessage) {
                val text = String(message.payload, Charsets.UTF_8)
                received += text
                if (tank) turn(text)
            }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        c.connect(MqttConnectOptions().apply { isCleanSession = true; connectionTimeout = 5; isAutomaticReconnect = true })
        c.subscribe("app2dev/$number", 1)
        client = c
        timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "device-$number").apply { isDaemon = true } }
            .also { it.scheduleAtFixedRate({ beat() }, 0, 1, TimeUnit.SECONDS) }
    }

    fun stop() {
        timer?.shutdownNow()
        timer = null
        client?.let { runCatching { if (it.isConnected) it.disconnect(); it.close() } }
        client = null
    }

    private fun beat() {
        val c = client ?: return
        if (!c.isConnected) return
        try {
            val heartbeat = mapOf(
                "body" to mapOf("ip" to "127.0.0.1", "ID" to number, "E" to "113.930000", "N" to "22.530000"),
                "head" to mapOf("message_type" to 1),
            )
            c.publish("dev2app/$number", MqttMessage(gson.toJson(heartbeat).toByteArray()).apply { qos = 0 })
            if (tank) {
                val info = mapOf("type" to "tank_angle", "angle" to angle)
                c.publish("dev_rtinfo/$number", MqttMessage(gson.toJson(info).toByteArray()).apply { qos = 0 })
            }
        } catch (_: Exception) {
        }
    }

    /** Pin messages (head.message_type 4) with pin 26 turn the turret left, pin 24 right, 5 degrees each. */
    private fun turn(text: String) {
        try {
            val o = JsonParser.parseString(text).asJsonObject
            if (o.getAsJsonObject("head").get("message_type").asInt != 4) return
            val pin = o.getAsJsonObject("body").getAsJsonObject("pin_setctrl")
            if (pin.get("val").asInt != 1) return
            when (pin.get("pin").asInt) {
                26 -> angle = (angle - 5f + 360f) % 360f
                24 -> angle = (angle + 5f) % 360f
            }
        } catch (_: Exception) {
        }
    }
}
