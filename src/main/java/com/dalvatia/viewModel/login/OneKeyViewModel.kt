/*
 * Wraps one shared PhoneNumberAuthHelper for one-tap phone login, keeping it and two pending
 * callbacks in singleton state. initOneKeyLogin creates and configures the helper once.
 * checkOneKeyLogin and oneKeyLogin first store their callback, then create the helper if needed,
 * then start the SDK call, whose answer arrives in the token listener. The listener routes success
 * codes to the matching callback and clears it. Any failure reports false or null to both
 * callbacks and tears everything down through exitOneKeyLogin, so the next call builds a fresh
 * helper.
 */
package com.dalvatia.viewModel.login

import android.content.Context
import android.graphics.Color
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

object OneKeyViewModel {

    /**
     * Null until initOneKeyLogin runs, and null again after exitOneKeyLogin; every other method
     * reaches it through safe calls.
     */
    private var authHelper: PhoneNumberAuthHelper? = null
    /**
     * Pending callbacks fire once: each is cleared after it fires on its matching code, and a new
     * call overwrites an earlier one that never fired.
     */
    private var checkResult: ((Boolean) -> Unit)? = null
    private var loginResult: ((String?) -> Unit)? = null

    fun getAuthHelper(): PhoneNumberAuthHelper? = authHelper

    fun initOneKeyLogin(context: Context) {
        if (authHelper == null) {
            // The listener keeps the context from the init that created the helper, so failure
            // toasts use that context even for later calls made with another one.
            authHelper = PhoneNumberAuthHelper.getInstance(context, object : TokenResultListener {
                override fun onTokenSuccess(data: String) {
                    TokenRet.fromJson(data)?.also { ret ->
                        LogUtils.d("LogInfo", ret.toString())
                        // Code 600024 completes a pending check with true; code 600000 hands the
                        // token to a pending login; other success codes are only logged.
                        if ("600024" == ret.code) {
                            checkResult?.invoke(true)
                            checkResult = null
                        }
                        if ("600000" == ret.code) {
                            loginResult?.invoke(ret.token)
                            loginResult = null
                        }
                    }
                }

                override fun onTokenFailed(data: String) {
                    LogUtils.e("LogInfo", data)
                    TokenRet.fromJson(data)?.also { ret ->
                        if ("700000" != ret.code) {
                            Toast.makeText(context, ret.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Both callbacks are invoked even if only one request was pending;
                    // exitOneKeyLogin(true) then clears them and discards the helper.
                    checkResult?.invoke(false)
                    loginResult?.invoke(null)
                    exitOneKeyLogin(true)
                }
            })
            authHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            authHelper?.expandAuthPageCheckedScope(true)
            authHelper?.closeAuthPageReturnBack(true)
            authHelper?.setProtocolChecked(false)
            authHelper?.setAuthUIConfig(
                AuthUIConfig.Builder()
                    .setSwitchAccHidden(true)
                    .setNavColor(Color.parseColor("#1885F4"))
                    .setStatusBarColor(Color.parseColor("#1885F4"))
                    .setWebViewStatusBarColor(Color.parseColor("#1885F4"))
                    .create()
            )
        }
    }

    fun checkOneKeyLogin(context: Context, checkResult: (Boolean) -> Unit) {
        // The callback is stored before the SDK call, so a reply that arrives right away still
        // finds it.
        this.checkResult = checkResult
        if (authHelper == null) {
            initOneKeyLogin(context)
        }
        authHelper?.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
    }

    fun oneKeyLogin(context: Context, timeout: Int = 5000, loginResult: (String?) -> Unit) {
        this.loginResult = loginResult
        if (authHelper == null) {
            initOneKeyLogin(context)
        }
        // Closes any login page still open before requesting a new token; the timeout defaults to
        // 5000 and is passed to getLoginToken unchanged.
        authHelper?.quitLoginPage()
        authHelper?.getLoginToken(context, timeout)
    }

    fun exitOneKeyLogin(removeResult: Boolean) {
        authHelper?.quitLoginPage()
        // After this, the next check or login call re-runs initOneKeyLogin; with removeResult
        // false, pending callbacks survive and can still fire for the new helper.
        authHelper?.setAuthSDKInfo(null)
        authHelper = null
        if (removeResult) {
            loginResult = null
            checkResult = null
        }
    }

}
