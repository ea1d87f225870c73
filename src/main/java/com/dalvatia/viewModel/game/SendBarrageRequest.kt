package com.dalvatia.viewModel.game

import com.dalvatia.net.ApiResponse
import com.dalvatia.net.Http

import java.util.HashMap

/**
 * Returns the raw response and runs on the caller's dispatcher; exceptions reach the caller.
 */
suspend fun sendBarrageRequest(map: HashMap<String, Any>): ApiResponse<Any> =
    Http.apiService.sendBarrage(map)
