/*
 * Fetches site info on the IO dispatcher and stores non-null data in the view model's _siteInfo. A
 * 401 clears the saved login token and opens login, 5001 offers an app update on the top activity,
 * and other codes toast the server message. No branch touches a loading flag, and exceptions are
 * only logged.
 */
package com.dalvatia.viewModel.game

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.model.FreeField
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil

import java.net.ConnectException
import java.net.UnknownHostException
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getSiteInfoRequest(
    context: Context,
    map: HashMap<String, Any>,
    model: GameViewModel,
) {

    // Null data leaves _siteInfo unchanged, so observers keep the last value.
    fun success(siteInfo: FreeField?) {
        siteInfo?.let {
            model._siteInfo.value = it
        }
    }

    try {
        // The request runs on IO, and the response is handled back on the caller's dispatcher.
        val response = withContext(Dispatchers.IO) {
            Http.apiService.getZycdInfo(map)
        }
        if (response.code == 200) {
            success(response.data)
        } else if (response.code == 401) {
            SPUtil.putString("loginToken", "")
            LoginActivity.start(context)
            ToastUtils.showShort(R.string.please_login_first)
        } else if (response.code == 5001) {
            // the server asks for an app update
            var activity = ActivityStackManager.topActivity
            // The update check runs only if an activity is on the stack, and no toast follows.
            activity?.let {
                AppUpdateDialog.checkAppUpdate(
                    activity!!,
                    {}
                )
            }
        } else if (response.code == -10086) {
            ToastUtils.showShort(response.message)
        } else {
            ToastUtils.showShort(response.message)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtils.eTag(
            "RetrofitLog",
            e
        )
        if (e is UnknownHostException || e is ConnectException) {
        }
    }


}
