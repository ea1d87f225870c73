/*
 * Base ViewModel for web screens that exposes a refresh flag, initially false, as a read-only
 * StateFlow; initWebView is an empty hook for subclasses.
 */
package com.dalvatia.ui.web

import android.webkit.WebView
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class BaseWebViewViewModel : ViewModel() {

    private val _refreshWebView = MutableStateFlow<Boolean>(false)

    // 将 _refreshWebView 暴露为公共不可变 StateFlow（外部无法修改）
    val refreshWebView: StateFlow<Boolean> = _refreshWebView.asStateFlow()

    /**
     * StateFlow ignores a value equal to the current one, so setting true twice in a row notifies
     * collectors once.
     */
    open fun refreshWebViewState(isRefresh: Boolean){
        _refreshWebView.value = isRefresh
    }

    open fun initWebView(webView: WebView){}

}
