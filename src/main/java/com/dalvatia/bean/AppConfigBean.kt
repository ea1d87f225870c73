/*
 * Holds five string fields, each defaulting to an empty string.
 */
package com.dalvatia.bean

data class AppConfigBean(
    val child: String = "",
    val code: String = "",
    val id: String = "",
    val name: String = "",
    val parent: String = ""
)
