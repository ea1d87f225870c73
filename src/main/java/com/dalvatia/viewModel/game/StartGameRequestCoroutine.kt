package com.dalvatia.viewModel.game

import com.dalvatia.model.GameInfo
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.Http

/**
 * Only performs the start-game call; callers choose the dispatcher and handle errors.
 */
class StartGameRequestCoroutine(private val map: HashMap<String, Any>) {

        suspend fun invoke(): ApiResponse<GameInfo> {
            return Http.apiService.startGame(map)
        }
}
