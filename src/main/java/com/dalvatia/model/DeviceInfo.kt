package com.dalvatia.model

import com.google.gson.annotations.SerializedName

/* 设备信息实体类 */
data class DeviceInfo(
    val ip: String,

    @SerializedName("ID")
    val id: String,

    @SerializedName("E")
    val longitude: String,

    @SerializedName("N")
    val latitude: String
)
