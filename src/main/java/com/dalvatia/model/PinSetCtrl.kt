/*
 * Holds a pin number and value, and Gson writes the value under the key val.
 */
package com.dalvatia.model

import com.google.gson.annotations.SerializedName

data class PinSetCtrl(
    var pin: Int,
    @SerializedName("val")
    var value: Int
)
