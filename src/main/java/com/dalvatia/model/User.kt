/*
 * Fetches the signed-in user's profile, caches it, and routes the reply by status code to a login
 * redirect, an update check or the error callbacks. updateUserInfo runs the request on the IO
 * dispatcher, stores a successful user in AppData.user and only then calls back. updateBalance
 * sets the new balance on both the receiver and the cached user.
 */
package com.dalvatia.model

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppData
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class User(
    val memberId: String = "",
    val drAge: Int = 0,
    val point: Double = 0.0,
    var balance: Double = 0.0,
    val isAdmin: Boolean = false,
    val headimg: String = "",
    val nickname: String = "",
    val memberLevel: Int = 1,
    var likeGoodsId:String? = "",
    val memberLevelName: String = "",
    val totalUseTime: String = "",
    val totalUseBalance: String = "",
    val regCounty: String = "",
    val countyCode: String = ""
) {
    companion object {
        /**
         * 更新用户信息
         */
        suspend fun updateUserInfo(
            context: Context,
            onSuccess: ((User) -> Unit)? = null,
            onError: ((code: Int, msg: String) -> Unit)? = null,
            onComplete: (() -> Unit)? = null
        ) {
            // This local function shadows the onSuccess parameter. If the data field is null, the
            // cache is not updated and no callback fires, but onComplete still runs.
            fun onSuccess(t: User?) {
                if (t != null) {
                    AppData.user = t
                    onSuccess?.invoke(t)
                }
            }

            try {
                // Only the request runs on the IO dispatcher. The branches below run back on the
                // caller's coroutine context.
                val result = withContext(Dispatchers.IO) {
                    Http.apiService.getUserInfo(HashMap())
                }

                if (result.code == 200) {
                    onSuccess(result.data)

                } else if (result.code == 401) {
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (result.code == 5001) {
                    // With no activity on top of the stack, the update check is skipped and only
                    // onError runs.
                    ActivityStackManager.getTopActivity()?.let {
                        AppUpdateDialog.checkAppUpdate(it) {}
                    }
                    onError?.invoke(result.code, result.message)
                } else if (result.code == -10086) {
                    onError?.invoke(result.code, result.message)
                    ToastUtils.showShort(result.message)
                } else {
                    onError?.invoke(result.code, result.message)
                    ToastUtils.showShort(result.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                when (e) {
                    is UnknownHostException -> {
                    }

                    is ConnectException -> {
                    }
                }
                // Every exception, whether a network error or not, reaches onError as code -1 with
                // an empty message.
                onError?.invoke(-1, "")
            } finally {
                // Runs after every branch, including after an exception, so it always follows
                // onSuccess or onError when they fire.
                onComplete?.invoke()
            }
        }
    }

    fun updateBalance(balance: Double?) {
        if (balance == null) return
        // Writes a copy back as the cached user: the same instance would not reach its observers.
        AppData.user = copy(balance = balance)
        // After this, the receiver and AppData.user are separate objects that hold the same
        // balance. A null balance leaves both unchanged.
        this.balance = balance
    }
}
