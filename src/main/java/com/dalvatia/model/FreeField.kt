/*
 * Holds a place record whose every field has a default value.
 */
package com.dalvatia.model

/**
 * Only showImage, businessTime and isRecommend are var, so only these can be reassigned after
 * construction.
 */
data class FreeField(
    var showImage: String = "",
    val placeName: String = "",
    var businessTime: String = "",
    val status: Int = 0,
    var isRecommend: Boolean = false,
    val categoryCode: String = "",
    val categoryName: String = "",
    val num: Int = 0,
    val idleNum: Int = 0,
    val linePersonNum: Int = 0,
    val gameNum: Int = 0,
    val notStart: Int = 0,
    val applyNum: Int = 0
)
