/*
 * Carries a session token, secret pair, region and bucket, each defaulting to empty.
 */
package com.dalvatia.bean

data class CosCredentialBean(
    val sessionToken: String = "",
    val tmpSecretId: String = "",
    val tmpSecretKey: String = "",
    val region: String = "",
    val bucket: String = "",
)
