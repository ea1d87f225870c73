package com.dalvatia.bean

/**
 * Only url may be null; the other fields have no defaults, so each must be supplied.
 */
data class ApkUpdateBean(
    val url: String?,
    val content: String,//更新内容
    val isForceUpdate: Int,//是否强制更新
    val versionNumber: String,//更新名称
    val versionCode: Int,//更新id
)
