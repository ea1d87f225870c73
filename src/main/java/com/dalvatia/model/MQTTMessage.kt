/*
 * Builds head/body control messages, turns them into JSON with Gson and publishes them through
 * MQTTManager on a caller-given topic. Both factory methods fill both control sections and differ
 * only in head type, 3 for PWM and 4 for pin.
 */
package com.dalvatia.model

import com.dalvatia.common.MQTTManager
import com.google.gson.Gson

data class MQTTMessage(
    var body: MessageBody,
    var head: MessageHead
) {
    fun postPwmCtrl(topic:String,pwmType:Int,pwmMode:Int,pwmValue:Int) {
        // Replaces the PWM section on this instance, so later posts keep it.
        this.body.pwmCtrl = PwmCtrl(pwmType, pwmMode, pwmValue)
        Gson().toJson(this).let {
            MQTTManager.publishMessage(topic,it)
        }
    }
    fun postPinCtrl(topic:String,pin:Int,pinValue:Int) {
        // Replaces the pin section on this instance, so later posts keep it.
        this.body.pinSetCtrl = PinSetCtrl(pin, pinValue)
        Gson().toJson(this).let {
            MQTTManager.publishMessage(topic,it)
        }
    }

    companion object {
        /**
         * The pin section gets defaults (pin 16, value 0) because MessageBody needs both sections.
         */
        fun createPwmMessage(pwmType:Int,pwmMode:Int,pwmValue:Int, pin:Int=16, pinValue:Int=0): MQTTMessage {
            return MQTTMessage(
                body = MessageBody(
                    PwmCtrl(pwmType,pwmMode,pwmValue),
                    PinSetCtrl(pin,pinValue)
                ),
                head = MessageHead(3)
            )
        }
        fun createPinMessage(pin:Int, pinValue:Int,pwmType:Int=1,pwmMode:Int=3,pwmValue:Int=0): MQTTMessage {
            return MQTTMessage(
                body = MessageBody(
                    PwmCtrl(pwmType,pwmMode,pwmValue),
                    PinSetCtrl(pin,pinValue)
                ),
                head = MessageHead(4)
            )
        }
    }
}
