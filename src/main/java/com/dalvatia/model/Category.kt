/*
 * Holds a category record whose every field has a default value.
 */
package com.dalvatia.model

data class Category(
    val createTime: String = "",
    val updateTime: String = "",
    val id: Int = 0,
    val code: String = "",
    val name: String = "",
    val isShow: Boolean = true,
    val seq: Double = 0.0
)
