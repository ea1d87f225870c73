package com.dalvatia.viewModel.game

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.model.GameInfo
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts a game and, on success, loads the returned info into the view model before calling
 * onRun; a refusal or a network failure is shown, and every outcome clears the start flag, so a
 * failed start can be tried again.
 */
suspend fun startGameRequest(
    context: Context,
    map: HashMap<String, Any>,
    model: GameViewModel,
    onRun: () -> Unit,
) {
    try {
        val response: ApiResponse<GameInfo> = withContext(Dispatchers.IO) {
            Http.apiService.startGame(map)
        }
        when (response.code) {
            200 -> {
                val info = response.data
                // A 200 with no data is treated as nothing happened: onRun is not called.
                if (info != null){
                    // The flag is cleared before the state updates and onRun, so the game
                    // state is set up before the start callback fires.
                    model.startGameFlag = false
                    model._gameInfo.value = info
                    model.setTopicNumber()
                    model.maxSpeed = info.maxSpeed
                    // The start time is taken after the game info is stored, so it reflects
                    // when the data arrived.
                    model.setStartTime()
                    onRun()
                }

            }

            401 -> {
                SPUtil.putString("loginToken", "")
                LoginActivity.start(context)
                ToastUtils.showShort(R.string.please_login_first)
            }

            // The server asks the client to check for an app update
            5001 -> {
                val topActivity = ActivityStackManager.getTopActivity()
                if (topActivity != null) {
                    AppUpdateDialog.checkAppUpdate(topActivity) {}
                }
            }

            -10086 -> ToastUtils.showShort(response.message)

            else -> ToastUtils.showShort(response.message)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtils.eTag("RetrofitLog", e)
        if (e is UnknownHostException || e is ConnectException) {
            // 网络问题，并未发送 HTTP 请求
            ToastUtils.showShort(R.string.network_error)
        }
    } finally {
        model.startGameFlag = false
    }
}
