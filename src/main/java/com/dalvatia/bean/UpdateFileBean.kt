/*
 * Holds the download url of an update file, empty when absent.
 */
package com.dalvatia.bean

data class UpdateFileBean(
    val url: String? = ""
)
