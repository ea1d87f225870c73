/*
 * Holds a place record and its nested detail record as immutable values whose parameters all have
 * defaults, so either can be built with no arguments and sent through Java serialization.
 */
package com.dalvatia.bean

import java.io.Serializable

/**
 * String fields default to empty text but still accept null; info defaults to a new empty
 * InfoBean, not null.
 */
data class PlaceBean(
    val code: String? = "",
    val deviceCategoryCode: String? = "",
    val id: Int = 0,
    val info: InfoBean = InfoBean(),
    val isRecommend: Boolean = false,
    val placeName: String? = "",
    val showImage: String? = "",
    val sketch: String? = ""
) : Serializable {
    /**
     * Must stay Serializable because serializing a PlaceBean also writes its info field;
     * isRecommend here is a String, unlike the outer Boolean.
     */
    data class InfoBean(
        val anchorAccount: String? = "",
        val anchorHead: String? = "",
        val anchorName: String? = "",
        val anchorLink: String? = "",
        val applyNum: String? = "",
        val businessTime: String? = "",
        val categoryCode: String? = "",
        val categoryName: String? = "",
        val anchorPortrait: String? = "",
        val gameNum: String? = "",
        val goodsId: String? = "",
        val idleNum: Int = 0,
        val isRecommend: String? = "",
        val linePersonNum: Int = 0,
        val isLive: Boolean= false,
        val liveType: Int = 0,
        val notStart: String? = "",
        val num: Int = 0,
        val wxNumber: String? = "",
        val placeName: String? = "",
        val showImage: String? = "",
        val workEndTime: String? = "",
        val workStartTime: String? = ""
    ) : Serializable
}
