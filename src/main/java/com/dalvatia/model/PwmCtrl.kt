/*
 * Holds the PWM type, mode and value, and Gson writes the value under the key val.
 */
package com.dalvatia.model

import com.google.gson.annotations.SerializedName

data class PwmCtrl(
    var type: Int,
    var mode: Int,
    @SerializedName("val")
    var value: Int
)
