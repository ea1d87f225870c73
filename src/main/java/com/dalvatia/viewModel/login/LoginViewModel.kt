/*
 * Drives a verification-code login screen. Text updates from the UI store the phone or email, the
 * code and the login type, and recompute two flags: one gates the send-code button and the other
 * gates the login button. getValidCode checks the agreement box and the address format, starts a
 * 60-second countdown that keeps the send button off, and requests a code whose returned key is
 * kept in _loginKey. accountLogin sends the code, that key, the type and the number to the login
 * endpoint, and oneKeyLogin sends a passed token to the same endpoint. On success both logins
 * store the returned token and switch to MainActivity.
 */
package com.dalvatia.viewModel.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppConstants
import com.dalvatia.model.Login
import com.dalvatia.model.LoginCode
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel : ViewModel() {
    /**
     * Stops a second timer from starting. startCountdown sets it true and only onFinish sets it
     * false; the two isCan checks read it so the send button stays off during the countdown.
     */
    private var isTimerRunning = false
    internal var _phoneText = ""
    internal var _emailText = ""
    private var _codeText = ""
    /**
     * Holds "mobile" or "email", whichever update method ran last. Validation and the request
     * params pick the phone or the email field from it; any other value skips both format checks
     * and sends no number.
     */
    internal var _loginType = ""
    /**
     * Cleared before each code request and filled from the code response, then sent by
     * accountLogin. It stays empty when the code request fails.
     */
    internal var _loginKey = ""

    private val _isChecked = mutableStateOf(false)
    /**
     * Exposed as a MutableState rather than a read-only State, so callers can write it as well as
     * toggling it through toggleCheckbox.
     */
    val isChecked: MutableState<Boolean> get() = _isChecked

    private val _countDownTime = MutableStateFlow(0)
    val countDownTime = _countDownTime.asStateFlow()

    private val _isButtonEnabled = MutableStateFlow(false)
    val isButtonEnabled = _isButtonEnabled.asStateFlow()

    private val _isCanLogin = MutableStateFlow(false)
    val isCanLogin = _isCanLogin.asStateFlow()

    /**
     * Returns early while a countdown runs, so repeated taps cannot stack timers. The timer ticks
     * every second from 60 000 ms: onTick writes the whole seconds left, e.g. 59 400 ms gives 59.
     * onFinish then zeroes the count, re-enables the send button and clears the running flag.
     */
    fun startCountdown() {
        if (isTimerRunning) return
        isTimerRunning = true
        _isButtonEnabled.value = false
        // Set at once so the UI shows 60 without waiting for the timer's first callback.
        _countDownTime.value = 60
        object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                _countDownTime.value = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                _countDownTime.value = 0
                _isButtonEnabled.value = true
                isTimerRunning = false
            }
        }.start()
    }

    fun toggleCheckbox() {
        _isChecked.value = !_isChecked.value
    }

    /**
     * Checks run in order: the button flag, the agreement box, then the format for the current
     * type. Every failure except the first shows a toast; the first returns silently. The
     * countdown starts only after all checks pass, so a rejected tap does not lock the button.
     */
    fun getValidCode(context: Context) {
        if (!_isButtonEnabled.value) return
        if (!_isChecked.value) {
            ToastUtils.showShort(context.getString(R.string.read_service_agreement_and_privacy_policy))
            return
        }
        if (_loginType == "mobile"){
            if (!AppConstants.PHONE_REGEX.matches(_phoneText)) {
                ToastUtils.showShort(context.getString(R.string.error_invalid_phone_number))
                return
            }
        }
        if (_loginType == "email"){
            if (!AppConstants.EMAIL_REGEX.matches(_emailText)) {
                ToastUtils.showShort(context.getString(R.string.error_invalid_email))
                return
            }
        }

        startCountdown()
        // Cleared so that, if this request fails, no key from an earlier request is left to be
        // sent with the new code.
        _loginKey = ""

        viewModelScope.launch {
            var params = java.util.HashMap<String,Any>()
            params["type"] = _loginType

            if (_loginType == "mobile"){
                params["number"]=_phoneText
            }
            if (_loginType == "email"){
                params["number"]=_emailText
            }

            // Only a non-null body updates the key; a 200 with null data leaves _loginKey empty.
            val onSuccess: (LoginCode?) -> Unit = {
                it?.let {
                    data->
                    _loginKey = data.key
                    LogUtils.d("登录key:"+_loginKey)
                }
            }
            val onFailure: (Int, String) -> Unit = { code, msg ->
                LogUtils.d(msg)
            }

            // The network call runs on the IO dispatcher. The result is handled back on the
            // viewModelScope dispatcher, where the state flows and toasts are touched.
            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.getLoginCode(params)
                }
                // Branches on the response's code field. 200 is success; 401 clears the stored
                // token and opens LoginActivity; 5001 asks the top activity to check for an app
                // update; any other code shows the server message in a toast.
                when (response.code) {
                    200 -> {
                        onSuccess(response.data)
                    }
                    401 -> {
                        SPUtil.putString("loginToken","")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    5001 -> {
                        ActivityStackManager.getTopActivity()?.let { AppUpdateDialog.checkAppUpdate(it) {} }
                        onFailure(response.code, response.message)
                    }
                    else -> {
                        onFailure(response.code, response.message)
                        ToastUtils.showShort(response.message)
                    }
                }
            } catch (e: Exception) {
                // Every exception ends here. Only unknown-host and connection errors show a toast,
                // and the countdown started earlier keeps running in every case.
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                when (e) {
                    is UnknownHostException, is ConnectException -> {
                        ToastUtils.showShort(R.string.network_error)
                    }
                    else -> {

                    }
                }
                onFailure(-1, "")
            }
        }
    }

    /**
     * Mirrors the checks in getValidCode, but gates on isCanLogin and also rejects an empty code.
     * It does not check whether a key was received, so an empty _loginKey can be sent.
     */
    fun accountLogin(context: Context) {
        if (!isCanLogin.value) return
        if (!isChecked.value) {
            ToastUtils.showShort(context.getString(R.string.read_service_agreement_and_privacy_policy))
            return
        }
        if (_loginType == "mobile"){
            if (!AppConstants.PHONE_REGEX.matches(_phoneText)) {
                ToastUtils.showShort(context.getString(R.string.error_invalid_phone_number))
                return
            }
        }
        if (_loginType == "email"){
            if (!AppConstants.EMAIL_REGEX.matches(_emailText)) {
                ToastUtils.showShort(context.getString(R.string.error_invalid_email))
                return
            }
        }
        if (_codeText.isEmpty()) {
            ToastUtils.showShort(context.getString(R.string.verification_code_cannot_be_empty))
            return
        }
        viewModelScope.launch {
            var params = java.util.HashMap<String,Any>()
            params["code"] = _codeText
            params["key"] = _loginKey
            params["type"] = _loginType

            if (_loginType == "mobile"){
                params["number"]=_phoneText
            }
            if (_loginType == "email"){
                params["number"]=_emailText
            }

            // The token is saved before the activity switch. The cast requires context to be a
            // LoginActivity.
            val onSuccess: (Login?) -> Unit = {
                it?.let {
                    data->
                    SPUtil.putString("loginToken",data.token)
                    val activity = context as LoginActivity
                    activity.finish()
                    activity.startActivity(Intent(context, MainActivity::class.java))
                    OneKeyViewModel.exitOneKeyLogin(true)
                }
            }
            // Every non-success path except 401 reaches this handler, including exceptions, which
            // pass code -1. It calls OneKeyViewModel.exitOneKeyLogin with false.
            val onFailure: (Int, String) -> Unit = { code, msg ->
                OneKeyViewModel.exitOneKeyLogin(false)
            }

            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.login(params)
                }
                when (response.code) {
                    200 -> {
                        onSuccess(response.data)
                    }
                    401 -> {
                        SPUtil.putString("loginToken","")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    5001 -> {
                        ActivityStackManager.getTopActivity()?.let { AppUpdateDialog.checkAppUpdate(it) {} }
                        onFailure(response.code, response.message)
                    }
                    else -> {
                        onFailure(response.code, response.message)
                        ToastUtils.showShort(response.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                when (e) {
                    is UnknownHostException, is ConnectException -> {

                    }
                    else -> {

                    }
                }
                onFailure(-1, "")
            }
        }
    }

    /**
     * Skips the agreement box and all field checks. The token passed in goes in the number field
     * with an empty key and code and type "mobileAuth", and the response is handled as in
     * accountLogin.
     */
    fun oneKeyLogin(context: Context,token:String) {
        viewModelScope.launch {
            var params = java.util.HashMap<String,Any>()
            params["key"] = ""
            params["code"] = ""
            params["number"] = token
            params["type"] = "mobileAuth"

            val onSuccess: (Login?) -> Unit = {
                it?.let {
                    data->
                    SPUtil.putString("loginToken",data.token)
                    val activity = context as LoginActivity
                    activity.finish()
                    activity.startActivity(Intent(context, MainActivity::class.java))
                    OneKeyViewModel.exitOneKeyLogin(true)
                }
            }
            val onFailure: (Int, String) -> Unit = { code, msg ->
                OneKeyViewModel.exitOneKeyLogin(false)
            }

            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.login(params)
                }
                when (response.code) {
                    200 -> {
                        onSuccess(response.data)
                    }
                    401 -> {
                        SPUtil.putString("loginToken","")
                        LoginActivity.start(context)
                        ToastUtils.showShort(R.string.please_login_first)
                    }
                    5001 -> {
                        ActivityStackManager.getTopActivity()?.let { AppUpdateDialog.checkAppUpdate(it) {} }
                        onFailure(response.code, response.message)
                    }
                    else -> {
                        onFailure(response.code, response.message)
                        ToastUtils.showShort(response.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                when (e) {
                    is UnknownHostException, is ConnectException -> {

                    }
                    else -> {

                    }
                }
                onFailure(-1, "")
            }
        }
    }

    /**
     * Each edit switches the login type to this field. Typing in the phone box after the email box
     * therefore makes later requests use the phone number.
     */
    fun updatePhoneText(phoneText: String) {
        _phoneText = phoneText
        _loginType = "mobile"
        isCanPhoneLogin()
    }

    fun updateEmailText(emailText: String) {
        _emailText = emailText
        _loginType = "email"
        isCanEmailLogin()
    }

    /**
     * Recomputes the flags only for a known type. Before any phone or email edit, changing the
     * code alone leaves both flags unchanged.
     */
    fun updateCodeText(code: String) {
        _codeText = code
        if (_loginType == "mobile"){
            isCanPhoneLogin()
        }else if (_loginType == "email") {
            isCanEmailLogin()
        }
    }

    /**
     * The code button depends on the phone format and stays off while the countdown runs. Login
     * needs the format and at least 6 code characters, e.g. "12345" is not enough.
     */
    fun isCanPhoneLogin() {
        //符合手机号规则才可获取验证码
        val valid = AppConstants.PHONE_REGEX.matches(_phoneText)
        _isButtonEnabled.value = valid && !isTimerRunning
        _isCanLogin.value = valid && _codeText.length >= 6//可以登录
    }

    /**
     * Applies the same rule as the phone check but with the email pattern. An empty address counts
     * as invalid without running the regex.
     */
    fun isCanEmailLogin() {
        //邮箱号码大于0切 符合邮箱号规则才可获取验证码
        val valid = if (_emailText.length > 0) AppConstants.EMAIL_REGEX.matches(_emailText) else false
        _isButtonEnabled.value = valid && !isTimerRunning
        _isCanLogin.value = valid && _codeText.length >= 6//可以登录
    }
}
