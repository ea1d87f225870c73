/*
 * Wraps the numeric message type, which Gson writes under the key message_type.
 */
package com.dalvatia.model

import com.google.gson.annotations.SerializedName

data class MessageHead(
    @SerializedName("message_type")
    var messageType: Int
)
