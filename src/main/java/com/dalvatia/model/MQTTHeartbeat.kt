/*
 * Pairs a DeviceInfo body with a MessageHead, matching MQTTMessage's head/body layout.
 */
package com.dalvatia.model

data class MQTTHeartbeat(
    var body: DeviceInfo,
    var head: MessageHead
)
