/*
 * Holds one settlement row, and since every field has a default, a no-argument instance can be
 * built.
 */
package com.dalvatia.model

import java.io.Serializable

data class SettlementInfo(
    val deviceName: String = "",
    val image: String = "",
    val name: String = "",
    val ranking: Int = 0,
    val useBattery: String = "",
    val useTime: String = ""
) : Serializable
