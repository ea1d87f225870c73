/*
 * Puts the PWM and pin controls under the JSON keys pwm_ctrl and pin_setctrl.
 */
package com.dalvatia.model

import com.google.gson.annotations.SerializedName

data class MessageBody(
    @SerializedName("pwm_ctrl")
    var pwmCtrl: PwmCtrl,
    @SerializedName("pin_setctrl")
    var pinSetCtrl: PinSetCtrl
)
