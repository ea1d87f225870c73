/*
 * Logs each HTTP exchange passing through this OkHttp interceptor as one text block, framed by
 * start and end lines that carry a short random tag. Service interfaces created through
 * retrofitCreate are scanned for ApiDesc annotations, which fill two shared maps keyed by HTTP
 * verb plus the static URL prefix. intercept later matches the request URL against those keys to
 * print the business description and the local method name. The request is sent first; then
 * timing, filtered headers, request parameters and the pretty-printed response are gathered and
 * logged at debug or warning level.
 */
package com.dalvatia.net

import android.util.Log
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import java.io.IOException

class RetrofitLogInterceptor : Interceptor {
    /**
     * Both maps are shared by every interceptor instance and always hold the same keys, because
     * putApiDesc writes them together.
     */
    companion object {
        const val TAG = "RetrofitLog"

        //方法 vs 业务描述
        private val mApiDescMap: ConcurrentHashMap<String, String> by lazy { ConcurrentHashMap() }
        //方法 vs 方法名
        private val mApiFuncMap: ConcurrentHashMap<String, String> by lazy { ConcurrentHashMap() }

        /**
         * 调用api初始化配置项
         */
        fun <T> retrofitCreate(retrofit: Retrofit, apiService: Class<T>): T {
            // Must run before requests are sent; otherwise getApiDesc finds no key and the log
            // header shows the missing-annotation text instead of a description.
            return retrofit.create(disposeApiDesc(apiService))
        }

        /**
         * Clears both maps first, so only the interface from the latest call is described. For
         * each method carrying ApiDesc, the first of GET, POST, PUT or DELETE found decides the
         * key, and return@desc skips the remaining checks. The class is returned unchanged for
         * Retrofit.
         */
        private fun <T> disposeApiDesc(apiService: Class<T>): Class<T> {
            mApiDescMap.clear()
            mApiFuncMap.clear()
            for (method in apiService.declaredMethods) {
                val apiDesc: ApiDesc? = method.getAnnotation(ApiDesc::class.java)
                apiDesc?.let desc@{ desc->
                    val getUrl = method.getAnnotation(GET::class.java)
                    getUrl?.let { url->
                        putApiDesc(getApiDescKey("GET", url.value), method.name, desc.value)
                        return@desc
                    }
                    val postUrl = method.getAnnotation(POST::class.java)
                    postUrl?.let { url->
                        putApiDesc(getApiDescKey("POST", url.value), method.name, desc.value)
                        return@desc
                    }
                    val putUrl = method.getAnnotation(PUT::class.java)
                    putUrl?.let { url->
                        putApiDesc(getApiDescKey("PUT", url.value), method.name, desc.value)
                        return@desc
                    }
                    val delUrl = method.getAnnotation(DELETE::class.java)
                    delUrl?.let { url->
                        putApiDesc(getApiDescKey("DELETE", url.value), method.name, desc.value)
                        return@let
                    }
                }
            }
            return apiService
        }

        /**
         * Keeps only the path before the first placeholder, so a templated path still matches
         * concrete URLs: GET with "user/{id}/info" gives the key "GETuser/".
         */
        private fun getApiDescKey(method: String, urlPath: String): String {
            return method + if (urlPath.contains("{")) {
                urlPath.split("{")[0]
            } else urlPath
        }

        /**
         * A repeated key, such as two methods with the same verb and prefix, overwrites the
         * earlier name and description.
         */
        private fun putApiDesc(key: String, func: String, value: String) {
            mApiFuncMap[key] = func
            mApiDescMap[key] = value
        }
    }

    /**
     * SimpleDateFormat is not thread-safe and intercept can run on several threads at once, so
     * each use of this formatter is synchronized on it.
     */
    private val mSimpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA) }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The first UUID segment is eight hex characters. It tags the header line, the footer line
        // and the log tag, so blocks from concurrent calls can be told apart.
        val tag = UUID.randomUUID().toString().split("-")[0]
        val request = chain.request()
        val startTime = System.currentTimeMillis()
        val method = request.method.uppercase()
        val reqUrl = request.url.toString()
        val requestHeaderStr = getAppHeaderStr(request.headers)

        // The call completes before anything is logged; if proceed throws, the exception
        // propagates and this call leaves no log.
        val response = chain.proceed(request)
        val code = response.code
        val endTime = System.currentTimeMillis()

        var resultCode: Int
        val sb = StringBuilder()
        // Yields the local method name and the description as a pair, or null when no key matches
        // the URL.
        val apiDescInfo = getApiDesc(request)
        val apiName = apiDescInfo?.second ?: "未在接口添加ApiDesc注解，无法获取接口描述"
        sb.append("====================").append(apiName).append("(开始标识:").append(tag)
            .append(")====================\n")
        if (apiDescInfo != null) {
            sb.append("本地定义方法名(搜索定位用):").append(apiDescInfo.first).append("\n")
        }
        sb.append("URL(").append(method).append("):").append(reqUrl).append("\n")
            .append("请求发起时间:").append(
                synchronized(mSimpleDateFormat) { mSimpleDateFormat.format(Date(startTime)) }
            ).append("\n")
            .append("请求返回耗时:").append((endTime - startTime)).append("毫秒\n")
        if (requestHeaderStr.isNotEmpty()) {
            sb.append("请求头:\n").append(requestHeaderStr)
        }
        try {
            val requestMsg = StringBuilder()
            // GET bodies are not read. Form fields are printed one per line, multipart bodies are
            // skipped, and any other body is serialized and pretty-printed.
            if ("GET" != method) {
                val body = request.body
                when (body) {
                    is FormBody -> {
                        for (i in 0 until body.size) {
                            val name = body.name(i)
                            val value = body.value(i)
                            requestMsg.append(name).append(":").append(value).append("\n")
                        }
                    }
                    !is MultipartBody -> {
                        requestMsg.append(requestBodyToString(request)).append("\n")
                    }
                }
                if (requestMsg.isNotEmpty()) {
                    sb.append("请求参数:\n").append(requestMsg)
                }
            }
            val resultHeaderStr = getAppHeaderStr(response.headers)
            if (resultHeaderStr.isNotEmpty()) {
                sb.append("返回头:\n").append(resultHeaderStr)
            }
            val responseBody: ResponseBody? = response.body
            val content: String
            val source = responseBody?.source()
            // Pulls the whole response body into the source's buffer. Reading a clone leaves that
            // buffer intact, so the caller can still consume the body from the returned response.
            source?.request(Long.MAX_VALUE)
            val buffer = source?.buffer
            content = buffer?.clone()?.readString(Charset.forName("UTF-8")) ?: ""
            val jsonString = getJsonString(content)
            // The business code comes from a top-level JSON object that mentions "code", and
            // optInt gives 0 when the value is not numeric. Anything else, such as a JSON array or
            // plain text, counts as 200.
            if (jsonString.startsWith("{") && jsonString.contains("\"code\"")) {
                resultCode = JSONObject(content).optInt("code")
            } else {
                resultCode = 200
            }
            sb.append("\n返回结果").append("(").append(code).append(")").append(":\n")
                .append(jsonString).append("\n")

            val contentType = response.body?.contentType()
            val newResponseBody = content.toResponseBody(contentType)
            response.newBuilder().body(newResponseBody).build()
        } catch (e: Exception) {
            // A failure while reading the bodies is appended to the log and sets resultCode to -1,
            // which forces the warning level below.
            sb.append(e.stackTraceToString()).append("\n")
            resultCode = -1
        }
        sb.append("====================").append(apiName).append("(结束标识:").append(tag)
            .append(")====================\n")
        // Debug is used only when both the HTTP status and the business code are 200; for example,
        // HTTP 200 with {"code":401} is logged as a warning.
        if (code == 200 && resultCode == 200) {
            Log.d("$TAG-$tag", sb.toString())
        } else {
            Log.w("$TAG-$tag", sb.toString())
        }
        return response
    }

    /**
     * Lists the remaining headers as name:value lines, omitting the listed transport and caching
     * headers. headers[name] gives the last value when a name repeats. An empty result suppresses
     * the header section.
     */
    private fun getAppHeaderStr(headers: Headers): String {
        val sb = StringBuilder()
        for (name in headers.names()) {
            if ("Host"==name ||
                "Connection"==name ||
                "Accept-Encoding"==name ||
                "User-Agent"==name ||
                "Date"==name ||
                "Content-Type"==name ||
                "Transfer-Encoding"==name ||
                "Expires"==name ||
                "Cache-Control"==name ||
                "Content-Length"==name
            ) {
                continue
            }
            val value = headers[name]
            sb.append(name).append(":").append(value).append("\n")
        }
        return sb.toString()
    }

    private fun getApiDesc(request: Request): Pair<String, String>? {
        mApiDescMap.forEach {
            if (request.url.toString().contains(it.key.replaceFirst(request.method, ""))) {
                return Pair(mApiFuncMap.get(it.key) ?: "", it.value)
            }
        }
        return null
    }

    /**
     * 生成body string
     */
    private fun requestBodyToString(request: Request): String {
        // Writes the body into a fresh Buffer and pretty-prints it. A null body yields an empty
        // string, and an IOException becomes a short JSON-like error text instead of failing the
        // call.
        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer) ?: return ""
            return getJsonString(buffer.readUtf8())
        } catch (e: IOException) {
            return "{\"err\": \"" + e.message + "\"}"
        }
    }

    /**
     * json 格式化
     */
    private fun getJsonString(msg: String): String {
        // Indents objects and arrays by three spaces. Text that does not start with a bracket, or
        // that fails to parse, is returned unchanged.
        return try {
            when {
                msg.startsWith("{") -> {
                    val jsonObject = JSONObject(msg)
                    jsonObject.toString(3)
                }
                msg.startsWith("[") -> {
                    val jsonArray = JSONArray(msg)
                    jsonArray.toString(3)
                }else -> {
                    msg
                }
            }
        } catch (e: Throwable) {
            msg
        }
    }

}
