/*
 * Holds a bought amount and its currency, a rate, a given amount, and an order amount with its
 * currency; numbers default to zero.
 */
package com.dalvatia.bean

data class ExchangeRateBean(
    /**
     * 1000.0
     */
    val buyAmount: Double = 0.0,
    /**
     * USDT
     */
    val buyCurrency: String = "",
    /**
     * 154.0
     */
    val exchangeRate: Double = 0.0,
    /**
     * 154000.0
     */
    val giveAmount: Double = 0.0,
    /**
     * 154000.0
     */
    val orderAmount: Double = 0.0,
    /**
     * CNY
     */
    val orderAmountCurrency: String = ""
)
