/*
 * Holds the fields of one game session (identifiers, times, device and barrage options) and builds
 * a URL query string from them. urlParam reads the current values on each access, so a change to
 * any var shows up the next time it is read. Every field except isLive appears in the result.
 */
package com.dalvatia.model

import java.io.Serializable
import java.net.URLEncoder

/**
 * All fields have defaults, so a no-argument instance exists; maxSpeed starts at 100 and
 * categoryCode at "car".
 */
data class GameInfo(
    var code: String = "",
    var businessId: String = "",
    var placeCode: String = "",
    var startTime: String = "",
    var endTime: String = "",
    var useSecond: Int = 0,
    var consumeSecond: Int = 0,
    var startTimestamp: Long = 0,
    var endTimestamp: Long = 0,
    var orderNo: String = "",
    var number: String = "",
    val usedUpSecond: Int = 0,
    var deviceName: String = "",
    var deviceId: Long = 0,
    var id: Int = 0,
    var maxSpeed: Int = 100,
    var currentTimestamp: Long = 0,
    var bufferEndTimestamp: Long = 0,
    var bufferUsableEndTimestamp: Long = 0,
    var categoryCode: String = "car",
    var isLive: Boolean = false,
    var txtBarrage: Boolean = false,
    var audioBarrage: Boolean = false,
    var goodsId: String = "",
    var audioSecond: Int = 0,
) : Serializable {

    val urlParam: String
        get() {
            // The query starts with "?" and pairs are joined by "&"; a deviceName of "Car 1"
            // becomes "deviceName=Car+1", and an "&" inside a value becomes "%26".
            var temp =
                "?id=" + encode(id) +
                        "&businessId=" + encode(businessId) +
                        "&placeCode=" + encode(placeCode) +
                        "&startTime=" + encode(startTime) +
                        "&endTime=" + encode(endTime) +
                        "&useSecond=" + encode(useSecond) +
                        "&startTimestamp=" + encode(startTimestamp) +
                        "&endTimestamp=" + encode(endTimestamp) +
                        "&number=" + encode(number) +
                        "&usedUpSecond=" + encode(usedUpSecond) +
                        "&deviceName=" + encode(deviceName) +
                        "&currentTimestamp="
            // txtBarrage and audioBarrage are added unencoded, as the literal "true" or "false".
            temp +=
                encode(currentTimestamp) + "&bufferEndTimestamp=" + encode(bufferEndTimestamp) +
                        "&bufferUsableEndTimestamp=" + encode(bufferUsableEndTimestamp) +
                        "&categoryCode=" + encode(categoryCode) + "&deviceId=" + encode(deviceId) +
                        "&code=" + encode(code) + "&orderNo=" + encode(orderNo) + "&consumeSecond=" + encode(
                    consumeSecond
                ) +
                        "&maxSpeed=" + encode(maxSpeed) + "&txtBarrage=" + txtBarrage + "&audioBarrage=" + audioBarrage + "&goodsId=" + encode(
                    goodsId
                ) +
                        "&audioSecond=" + encode(audioSecond)
            return temp
        }

    /**
     * Applies form encoding with UTF-8, so spaces turn into "+" rather than "%20".
     */
    private fun encode(value: String): String {
        return URLEncoder.encode(value, "UTF-8")
    }

    /**
     * Ints and Longs go through their decimal text, so a timestamp such as 1700000000000 passes
     * through unchanged.
     */
    private fun encode(value: Number): String {
        return encode("$value")
    }
}
