/*
 * Handles two profile edits, changing the nickname and replacing the avatar, by calling the app's
 * HTTP API off the main thread and reacting to the server's result code. Both methods set a shared
 * loading flag when they start, and each exit path clears it. A 200 reply leads to a user-info
 * refresh, and the caller's completion callback runs after that refresh. A 401 reply clears the
 * saved token and opens the login screen. A 5001 reply starts an app-update check on the top
 * activity.
 */
package com.dalvatia.viewModel.mine

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.model.User
import com.dalvatia.net.Http
import com.dalvatia.net.getMultipartBody
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserInfoViewModel : ViewModel() {

    /**
     * Loading-dialog flag shared by both methods, so concurrent calls overwrite each other's
     * state. It becomes false only in a branch of a response or exception handler, or inside the
     * refresh callback.
     */
    private val _showLoadDialog = MutableStateFlow(false)
    val showLoadDialog = _showLoadDialog.asStateFlow()


    /**
     * Posts the new nickname and, on code 200, refreshes the cached user before calling
     * onComplete. No other path calls onComplete, so callers must not wait on it for failures.
     */
    fun changeNickname(context: Context, newName: String, onComplete: () -> Unit) {
        _showLoadDialog.value = true

        viewModelScope.launch {
            // 请求数据
            val params = HashMap<String, Any>().apply {
                put("nickname", newName)
            }
            // Shared failure handler that hides the dialog and toasts msg only when it is
            // non-empty. The catch block passes an empty message, so exceptions produce no toast.
            val onError: (Int, String) -> Unit = { _, msg ->
                _showLoadDialog.value = false
                if (msg.isNotEmpty()) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            }
            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.changeNickname(params)
                }
                when (response.code) {
                    // The dialog stays visible through the refresh; the launched coroutine hides
                    // it only when User.updateUserInfo calls back.
                    200 -> {
                        // 修改成功后刷新用户信息
                        viewModelScope.launch {
                            User.updateUserInfo(context) {
                                _showLoadDialog.value = false
                                onComplete.invoke()
                            }
                        }
                    }
                    // An expired session hides the dialog without calling onComplete, then
                    // replaces the saved token with an empty string so the user must log in again.
                    401 -> {
                        _showLoadDialog.value = false
                        // 清除保存的token
                        SPUtil.putString("loginToken", "")
                        // 跳转到登录页面
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    // The update check runs only if an activity is on the stack; the server
                    // message is then shown through onError.
                    5001 -> {
                        // 检查版本更新
                        ActivityStackManager.getTopActivity()?.let { activity ->
                            AppUpdateDialog.checkAppUpdate(activity) {}
                        }
                        onError(response.code, response.message)
                    }
                    else -> {
                        onError(response.code, response.message)
                        ToastUtils.showShort(response.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                // The code -1 is not read by onError; only the empty message matters here.
                onError(-1, "")
            }
        }
    }

    /**
     * Runs two requests in sequence: it uploads the file as multipart, then sends the returned URL
     * as "headimg" to changeAvatar. It refreshes the user and calls onComplete only if both return
     * 200.
     */
    fun uploadAvatar(context: Context, file: File, onComplete: () -> Unit) {
        _showLoadDialog.value = true

        viewModelScope.launch {
            // 请求数据
            try {
                val uploadAvatarResponse = withContext(Dispatchers.IO) {
                    Http.apiService.uploadAvatar(file.getMultipartBody())
                }
                when (uploadAvatarResponse.code) {
                    200 -> {
                        val data = uploadAvatarResponse.data
                        // A second viewModelScope.launch makes a separate coroutine, not a child
                        // of this one. Its exceptions never reach the outer catch, so it needs its
                        // own try block.
                        viewModelScope.launch {
                            try {
                                val changeAvatarResponse = withContext(Dispatchers.IO) {
                                    val params = HashMap<String, Any>().apply {
                                        put("headimg", data?.url.toString())
                                    }
                                    Http.apiService.changeAvatar(params)
                                }
                                when (changeAvatarResponse.code) {
                                    200 -> {
                                        // 修改成功后刷新用户信息
                                        viewModelScope.launch {
                                            // Here onComplete runs before the dialog is hidden,
                                            // the reverse of the order in changeNickname.
                                            User.updateUserInfo(context) {
                                                onComplete.invoke()
                                                _showLoadDialog.value = false
                                            }
                                        }
                                    }
                                    401 -> {
                                        _showLoadDialog.value = false
                                        // 清除保存的token
                                        SPUtil.putString("loginToken", "")
                                        // 跳转到登录页面
                                        LoginActivity.start(context)
                                        ToastUtils.showShort(R.string.please_login_first)
                                    }
                                    // Unlike the nickname flow, a 5001 here shows no message text
                                    // and only hides the dialog.
                                    5001 -> {
                                        // 检查版本更新
                                        ActivityStackManager.getTopActivity()?.let { activity ->
                                            AppUpdateDialog.checkAppUpdate(activity) {}
                                        }
                                        _showLoadDialog.value = false
                                    }
                                    else -> {
                                        _showLoadDialog.value = false
                                        ToastUtils.showShort(changeAvatarResponse.message)
                                    }
                                }
                            } catch (e: Exception) {
                                // Catches failures of the changeAvatar call. The uploaded file may
                                // already be stored on the server by then.
                                e.printStackTrace()
                                LogUtils.eTag("RetrofitLog", e)
                                _showLoadDialog.value = false
                            }
                        }
                    }
                    401 -> {
                        _showLoadDialog.value = false
                        // 清除保存的token
                        SPUtil.putString("loginToken", "")
                        // 跳转到登录页面
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    5001 -> {
                        // 检查版本更新
                        ActivityStackManager.getTopActivity()?.let { activity ->
                            AppUpdateDialog.checkAppUpdate(activity) {}
                        }
                        _showLoadDialog.value = false
                    }
                    else -> {
                        _showLoadDialog.value = false
                        ToastUtils.showShort(uploadAvatarResponse.message)
                    }
                }
            } catch (e: Exception) {
                // Covers only the upload request and the handling of its code. Failures inside the
                // launched changeAvatar coroutine are handled by its own catch.
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                _showLoadDialog.value = false
            }
        }
    }

}
