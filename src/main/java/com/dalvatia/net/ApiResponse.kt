package com.dalvatia.net

/**
 * 通用响应封装
 */
data class ApiResponse<T>(
    val code: Int,
    val data: T,
    val message: String
)
