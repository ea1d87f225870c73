/*
 * Base view model for WebView screens: it exposes a refresh flag as a read-only StateFlow, plus
 * overridable hooks for WebView setup and for the JavaScript callback object.
 */
package com.dalvatia.ui.widget

import android.webkit.WebView
import androidx.lifecycle.ViewModel
import com.dalvatia.common.WebJsCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

open class BaseWebViewViewModel : ViewModel() {

    //需要刷新
    private val _refreshWebView = MutableStateFlow(false)
    val refreshWebView = _refreshWebView.asStateFlow()

    /**
     * StateFlow skips values equal to the current one, so setting true twice emits once; reset to
     * false between refreshes.
     */
    open fun refreshWebViewState(isRefresh: Boolean) {
        _refreshWebView.value = isRefresh
    }

    open fun getWebJsCallback(webView: WebView): WebJsCallback {
        return WebJsCallback(webView)
    }

    /**
     * 初始化 WebView 设置，可以在子类重写以添加自定义设置
     */
    open fun initWebView(webView: WebView) {
    }

}
