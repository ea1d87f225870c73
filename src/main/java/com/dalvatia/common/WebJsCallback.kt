/*
 * Exposes methods that JavaScript in a WebView can call through the JavascriptInterface bridge.
 * They read session values from AppData and turn page requests into app navigation, vibration,
 * toasts, analytics events and a network lookup for live rooms. The Context and Activity are
 * resolved lazily from the WebView passed to the constructor. The tab-navigation calls finish the
 * hosting activity unless it is MainActivity, then ask MainActivityManager to switch tabs. Most
 * methods are open so a subclass can override single bridge calls.
 */
package com.dalvatia.common

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.ui.main.MainActivityManager
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.util.SPUtil
import com.dalvatia.wxapi.WXPayEntryActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.ConnectException
import java.net.UnknownHostException

open class WebJsCallback(private val webView: WebView) {

    private val context by lazy { webView.context }
    /**
     * Null when the WebView's context is not an Activity; goBack and the tab methods then skip
     * their activity steps.
     */
    private val activity by lazy { context as? Activity }

    @JavascriptInterface
    open fun getUid() = AppData.user.memberId

    @JavascriptInterface
    open fun getToken() = AppData.token

    @JavascriptInterface
    open fun getLanguage() = AppData.language

    @JavascriptInterface
    open fun goBack() {
        // Bridge methods are invoked on a background thread, and WebView methods must run on the
        // UI thread.
        activity?.runOnUiThread {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                activity?.finish()
            }
        }
    }

    @JavascriptInterface
    open fun logout() {
        LoginActivity.start(context)
    }

    @JavascriptInterface
    open fun goHome() {
        // A MainActivity host stays open and only changes tab; any other host activity is finished
        // first.
        if (activity !is MainActivity) activity?.finish()
        MainActivityManager.selectTab( MainActivity.Screen.Home)
    }

    @JavascriptInterface
    open fun goClub() = goContact()

    @JavascriptInterface
    open fun goContact() {
        if (activity !is MainActivity) activity?.finish()
        MainActivityManager.selectTab( MainActivity.Screen.Contact)
    }

    @JavascriptInterface
    open fun goRanking() {
        if (activity !is MainActivity) activity?.finish()
        MainActivityManager.selectTab( MainActivity.Screen.Ranking)
    }

    @JavascriptInterface
    open fun goMine() {
        if (activity !is MainActivity) activity?.finish()
        MainActivityManager.selectTab( MainActivity.Screen.Mine)
    }

    @JavascriptInterface
    open fun vibrate(milliseconds: String) {
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // The duration arrives as a string, so toLong throws NumberFormatException for input such
        // as "" or "1.5".
        vibrator.vibrate(milliseconds.toLong())
    }

    @JavascriptInterface
    open fun contactService() {
        WXPayEntryActivity.pullService(context)
    }

    @JavascriptInterface
    open fun openLiveRoom(roomId: String) {
        // Only the request moves to Dispatchers.IO; the response handling below runs on the
        // GlobalScope default dispatcher.
        GlobalScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.getLiveSkipLink(roomId)
                }
                // A 200 with null data ends the coroutine silently. A 401 clears the stored token
                // and opens login. A 5001 runs the update check only if a top activity exists.
                // Other codes show the server message.
                when (response.code) {
                    200 -> WebActivity.pullAppIntent(context, response.data ?: return@launch)
                    401 -> {
                        SPUtil.putString("loginToken", "")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    5001 -> ActivityStackManager.topActivity?.let {
                        AppUpdateDialog.checkAppUpdate(it) {}
                    }
                    -10086 -> ToastUtils.showShort(response.message)
                    else -> ToastUtils.showShort(response.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                // Only host-lookup and connection failures reach the user. Other exceptions, such
                // as timeouts, are only logged.
                if (e is UnknownHostException || e is ConnectException) {
                    ToastUtils.showShort(R.string.network_error)
                }
            }
        }
    }

    @JavascriptInterface
    open fun onWebError(error: String) {
        LogUtils.e("LogInfo", "onWebError", error)
        // The attribute key is the host context's simple class name, so a WebActivity host sends
        // {"WebActivity": error}.
        MobclickAgent.onEventObject(context, "web_error", mapOf(webView.context.javaClass.simpleName to error))
    }

    @JavascriptInterface
    fun toast(msg: String) {
        Toast.makeText(webView.context, msg, Toast.LENGTH_SHORT).show()
    }
}
