/*
 * Holds a cost entry with no field defaults, so construction needs every value.
 */
package com.dalvatia.model

data class Cost(
    val id: Int,
    val name: String,
    val price: Double,
    val isDefault: Boolean,
    val rechargeId: String,
    val rechargeName: String,
    val faceValue: Double,
    val buyPrice: Double,
    val coverImg: String,
    val point: Int,
    val growth: Int
)
