/*
 * Models an order record and turns it into a URL query string. Each field is passed through one of
 * two private extension helpers, and numbers are converted to text before the same UTF-8 encoding.
 */
package com.dalvatia.model

import java.net.URLEncoder

data class ZyCheckOrder(
    val id: Int,
    val businessId: String,
    val placeCode: String,
    val startTime: String,
    val endTime: String,
    val useSecond: Int,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val number: String,
    val usedUpSecond: Int,
    val maxSpeed: Int,
    val deviceId: Long,
    val deviceName: String
){
    fun getUrlParam(): String {
        // The result starts with '?' so it can be appended straight to a base URL; maxSpeed and
        // deviceId are not part of it.
        return "?id=${id.encode()}&businessId=${businessId.encode()}&placeCode=${placeCode.encode()}" +
                "&startTime=${startTime.encode()}&endTime=${endTime.encode()}&useSecond=${useSecond.encode()}" +
                "&startTimestamp=${startTimestamp.encode()}&endTimestamp=${endTimestamp.encode()}&number=${number.encode()}" +
                "&usedUpSecond=${usedUpSecond.encode()}&deviceName=${deviceName.encode()}"
    }

    private fun String.encode(): String {
        // Uses form-style encoding, so a space becomes '+' and an '&' inside a value becomes %26
        // rather than starting a new parameter.
        return URLEncoder.encode(this, "UTF-8")
    }

    /**
     * Uses toString, so an id of 42 becomes "42" before it is encoded.
     */
    private fun Number.encode(): String {
        return this.toString().encode()
    }

}
