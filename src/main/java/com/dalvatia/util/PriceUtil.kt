package com.dalvatia.util

import com.dalvatia.App
import com.dalvatia.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * An amount with at most two decimals and no trailing zeros, followed by the money unit when
 * [showUnit] is set.
 */
fun Double.showPrice(showUnit: Boolean = true): String {
    val text = BigDecimal(this).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    return if (showUnit) text + App.instance.getString(R.string.money_unit) else text
}

fun Int.showPrice(showUnit: Boolean = true): String = toDouble().showPrice(showUnit)
