package com.dalvatia.viewModel.game

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the raw response and runs on the caller's dispatcher; exceptions reach the caller.
 */
suspend fun sendBarrageRequest(map: HashMap<String, Any>): ApiResponse<Any> =
    Http.apiService.sendBarrage(map)

/**
 * Sends one barrage request off the main thread and reacts to the response code; every exception
 * is caught, and only a network failure is shown, so callers never see a failure.
 */
suspend fun sendBarrageRequest(context: Context, params: HashMap<String, Any>) {
    try {
        val response = withContext(Dispatchers.IO) {
            sendBarrageRequest(params)
        }
        when (response.code) {
            // Success needs no client action here.
            200 -> {
            }

            // An expired login clears the stored token before opening the login screen, so a
            // later launch does not reuse it.
            401 -> {
                SPUtil.putString("loginToken", "")
                LoginActivity.start(context)
                ToastUtils.showShort(R.string.please_login_first)
            }

            // The server asks the client to check for an app update
            5001 -> {
                val topActivity = ActivityStackManager.getTopActivity()
                // With no activity on the stack the update check is skipped silently.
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
        // Host and connection failures say so, as the barrage was not sent.
        if (e is UnknownHostException || e is ConnectException) {
            // 网络问题，并未发送 HTTP 请求
            ToastUtils.showShort(R.string.network_error)
        }
    }
}
