package com.dalvatia.ui.widget

import android.webkit.WebView
import com.dalvatia.common.WebJsCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

interface BaseWebViewInterface {

    fun initWebView(webView: WebView){

    }

    fun getWebJsCallback(webView: WebView) = WebJsCallback(webView)

    //Set whether to refresh the web state of webView.
    fun refreshWebViewState(isRefresh: Boolean) {
        // The flow lives in the companion object, so every implementer writes to the same shared
        // state.
        _refreshWebView.value = isRefresh
    }

    companion object {
        //Whether the webView state should be refreshed.
        private val _refreshWebView = MutableStateFlow(false)
        /**
         * Read-only view; writes go only through refreshWebViewState.
         */
        val refreshWebView: StateFlow<Boolean> = _refreshWebView.asStateFlow()
    }

}
