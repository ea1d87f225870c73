/*
 * Carries a single background URL value, which defaults to an empty string.
 */
package com.dalvatia.bean

data class HomeConfigBean(
    val bgUrl: String = ""
)
