/*
 * Sends the end-game call on the IO dispatcher, then handles its response code once withContext
 * resumes on the caller's dispatcher. On 200 the order screen opens with the returned data and the
 * hosting activity finishes; 401 drops the saved login token and opens login; 5001 offers an app
 * update on the top activity. Codes other than 200 and 401, and any exception, end in fail, which
 * clears the loading flag.
 */
package com.dalvatia.viewModel.game

import android.app.Activity
import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.model.OrderInfoData
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.order.OrderInfoActivity
import com.dalvatia.util.SPUtil

import java.net.ConnectException
import java.net.UnknownHostException
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun endGameRequest(
    context: Context,
    map: HashMap<String, Any>,
    model: GameViewModel,
) {

    // Loading is cleared even when data is null; only non-null data opens the order screen, and
    // finish runs only when the context is an Activity.
    fun success(orderInfoData: OrderInfoData?) {
        model._showLoading.value = false
        orderInfoData?.let {
            OrderInfoActivity.start(context, it)
            (context as? Activity)?.finish()
        }

    }

    fun fail(code: Int, msg: String) {
        model._showLoading.value = false
    }

    try {
        val response = withContext(Dispatchers.IO) {
            Http.apiService.endGame(map)
        }
        if (response.code == 200) {
            success(response.data)
        } else if (response.code == 401) {
            // This branch does not clear the loading flag.
            SPUtil.putString("loginToken", "")
            LoginActivity.start(context)
            ToastUtils.showShort(R.string.please_login_first)
        } else if (response.code == 5001) {
            // the server asks for an app update
            var activity = ActivityStackManager.topActivity
            activity?.let {
                AppUpdateDialog.checkAppUpdate(
                    activity!!,
                    {}
                )
            }
            fail(response.code, response.message)
        } else if (response.code == -10086) {
            fail(response.code, response.message)
            ToastUtils.showShort(response.message)
        } else {
            fail(response.code, response.message)
            ToastUtils.showShort(response.message)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtils.eTag("RetrofitLog", e)
        // Only host and connection failures show a toast; other exceptions are just logged.
        if (e is UnknownHostException || e is ConnectException) {
            ToastUtils.showShort(R.string.network_error) // 网络问题，游戏未结束
        }
        fail(-1, "")
    }


}
