/*
 * Builds the app's Retrofit client and runs its API calls. initBaseUrl or setBaseUrl must run
 * first, because it creates the Retrofit instance and the apiService that callers use. Each later
 * call rebuilds both from the shared OkHttp builder. Every request passes through
 * headerInterceptor, which adds client and session headers. launchRequest runs a call on the IO
 * dispatcher, routes the response by code to success, re-login, update-prompt or error handling,
 * and always ends with onComplete.
 */
package com.dalvatia.net

import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.BuildConfig
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppData
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Http {

    private lateinit var retrofit: Retrofit
    /**
     * Reading this before setBaseUrl has run throws UninitializedPropertyAccessException.
     */
    lateinit var apiService: ApiService
    private val _baseUrl = MutableStateFlow("")
    /**
     * Read-only view of the URL last passed to setBaseUrl; it stays empty until then.
     */
    val baseUrl: StateFlow<String> = _baseUrl.asStateFlow()

    private val headerInterceptor = Interceptor { chain ->
        val oldRequest = chain.request()
        // Whole seconds since the epoch: for example, 1234567 ms becomes 1234.
        val time = System.currentTimeMillis() / 1000
        // Header values are read from AppData on every request, so a changed token applies to the
        // next call without rebuilding the client.
        val request = oldRequest.newBuilder()
            .header("os", "android")
            .header("app-version", "2.2.1")
            .header("token", AppData.token)
            .header("language", AppData.language)
            .header("auth-time", time.toString())
            .header("brand", Build.BRAND)
            .header("model", Build.MODEL)
            .build()
        chain.proceed(request)
    }

    private val okHttpClientBuilder = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        // Requests, with their token header and bodies, are logged in debug builds only.
        .apply { if (BuildConfig.DEBUG) addInterceptor(RetrofitLogInterceptor()) }
        .connectTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)

    fun initBaseUrl(context: Context) {
        // Any flavor other than the two named ones falls back to the same host as "pro".
        val baseUrl = when (BuildConfig.FLAVOR) {
            "dev" -> {
                "http://192.168.1.22:8111"
            }

            "pro" -> {

                "https://api.example"
            }
            else -> {
                "https://api.example"
            }
        }
        setBaseUrl(baseUrl)
    }

    fun setBaseUrl(url: String) {
        _baseUrl.value = url
        // The state flow is updated before Retrofit is built, so a URL that Retrofit rejects is
        // still stored while the previous apiService stays in use. Each call builds a fresh
        // OkHttpClient from the shared builder.
        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()
        apiService =
            RetrofitLogInterceptor.retrofitCreate(retrofit, ApiService::class.java)
    }

    suspend inline fun <reified T : Any> launchRequest(
        context: Context,
        crossinline block: suspend () -> ApiResponse<T>,
        noinline onSuccess: ((T) -> Unit)? = null,
        noinline onError: ((code: Int, String) -> Unit)? = null,
        noinline onComplete: (() -> Unit)? = null

    ) {
        try {
            // Only block runs on the IO dispatcher; the callbacks below run in the caller's
            // context.
            val response = withContext(Dispatchers.IO) {
                block()
            }
            // Code 200 passes data to onSuccess. Code 401 clears the stored token, opens login and
            // shows a toast without calling onError. Code 5001 offers an update on the top
            // activity, if there is one, then reports the error. Every other code reports the
            // error and shows the server message as a toast.
            if (response.code == 200) {
                onSuccess?.invoke(response.data)
            } else if (response.code == 401) {
                //                登录过期
                SPUtil.putString("loginToken", "")
                LoginActivity.start(context)
                ToastUtils.showShort(R.string.please_login_first)
            } else if (response.code == 5001) {
                ActivityStackManager.topActivity?.let {
                    //版本更新
                    AppUpdateDialog.checkAppUpdate(it) {}
                }
                onError?.invoke(response.code, response.message)
            } else if (response.code == -10086) {
                onError?.invoke(response.code, response.message)
                ToastUtils.showShort(response.message)
            } else {
                onError?.invoke(response.code, response.message)

                ToastUtils.showShort(response.message)
            }

        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation keeps propagating instead of being reported
            // through onError.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.eTag("RetrofitLog", e)
            if (e is UnknownHostException || e is ConnectException) {
            }
            // Every other thrown exception, network or parsing, collapses to code -1 with an empty
            // message; a cancelled caller is cancelled on.
            onError?.invoke(-1, "")
        } finally {
            // Runs after success, a server error, a caught exception or cancellation alike.
            onComplete?.invoke()
        }
    }

}
