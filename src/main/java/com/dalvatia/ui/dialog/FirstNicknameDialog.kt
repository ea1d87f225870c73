package com.dalvatia.ui.dialog

import android.app.Activity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.mine.UserInfoActivity
import com.dalvatia.util.SPUtil
import com.dalvatia.util.addComposeView
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

object FirstNicknameDialog {
    suspend fun checkChangeNickname(activity: Activity) {
        val callback = { isFreshMan: Boolean? ->
            if (isFreshMan == true) {
                val confirmFlow = MutableStateFlow(false)
                activity.addComposeView(confirmFlow) {
                    FirstNicknameDialog {
                        if (it) {
                            UserInfoActivity.start(activity)
                        }
                        // Set after either choice, whether or not the user went on to edit the
                        // nickname.
                        confirmFlow.value = true
                    }
                }
            }
        }

        try {
            // Only the request runs on the IO dispatcher; the handling below resumes on the
            // caller's context, where the dialog and toasts are shown.
            val httpResponse = withContext(Dispatchers.IO) {
                Http.apiService.checkNickname()
            }
            if (httpResponse.code == 200) {
                callback(httpResponse.data)
            } else if (httpResponse.code == 401) {
                // A 401 clears the stored token before opening login.
                SPUtil.putString(key = "loginToken", value = "")
                LoginActivity.start(activity)
                ToastUtils.showShort(R.string.please_login_first)
            } else if (httpResponse.code == 5001) {
                // With no activity on the stack, no update check runs.
                val topActivity = ActivityStackManager.getTopActivity() ?: return
                AppUpdateDialog.checkAppUpdate(topActivity) {}
            } else if (httpResponse.code == -10086) {
                ToastUtils.showShort(httpResponse.message)
            } else {
                ToastUtils.showShort(httpResponse.message)
            }
        } catch (e: Exception) {
            // Failures are only logged; the user sees no toast.
            e.printStackTrace()
            LogUtils.eTag("RetrofitLog", e)
            if (e is UnknownHostException || e is ConnectException) {
                // 网络错误不做提示
            }
        }
    }

}
