/*
 * Loads home-screen data with two requests made one after the other in a single coroutine: a home
 * config that supplies a background URL, then a group QR code URL, each published through a
 * read-only StateFlow. Both responses branch on the same codes: 401 clears the saved token and
 * opens login, 5001 offers an app update on the top activity, 200 stores the value, and any other
 * code shows the server message.
 */
package com.dalvatia.viewModel.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.config.Config
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : ViewModel() {
    /**
     * Both flows start as empty strings and change only on a 200 response, so errors leave the
     * previous values in place.
     */
    private val _bgUrl = MutableStateFlow("")
    val bgUrl = _bgUrl.asStateFlow()
    private val _qrCodeUrl = MutableStateFlow("")
    val qrCodeUrl = _qrCodeUrl.asStateFlow()

    fun getHomeInfo(context: Context) {
        viewModelScope.launch {
            try {
                // Only the network call runs on IO; the handling below returns to viewModelScope's
                // main dispatcher, where toasts and starting an activity happen.
                val result = withContext(Dispatchers.IO) {
                    Http.apiService.getHomeConfig()
                }
                when (result.code) {
                    401 -> {
                        SPUtil.putString(Config.loginToken, "")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }

                    5001 -> {
                        // If there is no top activity, nothing is shown, and the empty callback
                        // ignores the result.
                        ActivityStackManager.getTopActivity()?.let {
                            AppUpdateDialog.checkAppUpdate(it, launchRequestCallback = {})
                        }
                    }

                    200 -> {
                        result.data?.let {
                            // If the lookup yields null, Kotlin's toString() turns it into the
                            // text "null", and that text is stored.
                            _bgUrl.value = it["bgUrl"].toString()
                        }
                    }

                    -10086 -> {
                        ToastUtils.showShort(result.message)
                    }

                    else -> {
                        ToastUtils.showShort(result.message)
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only logged, with no message to the user, and the second request
                // still runs.
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
            }
            try {
                val result = withContext(Dispatchers.IO) {
                    Http.apiService.getGroupQRCodeUrl()
                }
                when (result.code) {
                    401 -> {
                        SPUtil.putString(Config.loginToken, "")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }

                    5001 -> {
                        ActivityStackManager.getTopActivity()?.let {
                            AppUpdateDialog.checkAppUpdate(it, launchRequestCallback = {})
                        }
                    }

                    200 -> {
                        result.data?.let {
                            // Reads "code" from the first element, so an empty list throws here
                            // and the catch below logs it.
                            _qrCodeUrl.value = it[0]["code"].toString()
                        }
                    }

                    -10086 -> {
                        ToastUtils.showShort(result.message)
                    }

                    else -> {
                        ToastUtils.showShort(result.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
            }
        }
    }
}
