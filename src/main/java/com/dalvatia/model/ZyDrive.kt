/*
 * Holds the string fields returned by getZycdDrive and balanceRecharge; outTradeNo, payPalId and
 * orderStr are var, others read-only.
 */
package com.dalvatia.model

data class ZyDrive(
    val orderNo:String,
    val placeCode:String,
    var outTradeNo:String,
    var payPalId:String,
    var orderStr: String,
    val paySign:String,
    val nonceStr:String,
    val packageStr: String,
    val prepayid: String,
    val timeStamp:String,
    val partnerid:String,
    val html:String,
)
