/*
 * Groups club and place names with a mutable settlement list, and is Serializable like its
 * elements.
 */
package com.dalvatia.model

import java.io.Serializable

data class OrderInfoData(var clubName: String = "", var placeName: String = "" , var settlementInfos: MutableList<SettlementInfo> = mutableListOf()) : Serializable
