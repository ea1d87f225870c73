/*
 * Wraps an Android WebView in Compose for H5 pages. The WebView is built once in the AndroidView
 * factory, kept in state so the effects can reach it, and destroyed when AndroidView releases it.
 * A shared refresh flow triggers a reload, a history callback keeps canGoBack current for the back
 * handler, and vm supplies setup and the JS bridge object.
 */
package com.dalvatia.ui.widget

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.dalvatia.ui.dialog.PermissionsDialog

/**
 * Name under which H5 pages reach [com.dalvatia.common.WebJsCallback].
 */
const val JS_BRIDGE_NAME = "android"

/**
 * Shows an H5 page with the app's JS bridge. The page reloads when the view model asks for a
 * refresh, and back goes back in the page's history while it has one.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun BaseWebView(
    url: String,
    vm: BaseWebViewInterface = remember { object : BaseWebViewInterface {} },
    requestPermission: Array<String>? = null,
    clearCache: Boolean = false,
    preview: Boolean = false,
    onCreateWebView: (WebView) -> Unit = {},
) {
    // Preview returns before any remember or effect runs, so it shows only a black box and creates
    // no WebView.
    if (preview) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        return
    }
    val context = LocalContext.current
    var webView by remember { mutableStateOf<WebView?>(null) }
    var canGoBack by remember { mutableStateOf(false) }
    val refresh by BaseWebViewInterface.refreshWebView.collectAsState()

    LaunchedEffect(Unit) {
        if (!requestPermission.isNullOrEmpty()) {
            PermissionsDialog.permissionsRequest(context, requestPermission) {}
        }
    }
    // Keyed on webView as well, so a refresh requested before the factory ran is applied once the
    // view exists; vm.refreshWebViewState(false) is then called after the reload.
    LaunchedEffect(refresh, webView) {
        if (refresh && webView != null) {
            webView?.reload()
            vm.refreshWebViewState(false)
        }
    }
    BackHandler(enabled = canGoBack) { webView?.goBack() }

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webChromeClient = WebChromeClient()
                // doUpdateVisitedHistory fires on each history change, so canGoBack tracks the
                // page and BackHandler captures back only while there is page history.
                webViewClient = object : WebViewClient() {
                    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                        canGoBack = view.canGoBack()
                    }
                }
                // The order is fixed: the cache is cleared and vm configures the view before the
                // bridge is added and onCreateWebView runs. The URL loads last, so every setting
                // is in place for the first page. An empty url loads nothing here.
                if (clearCache) clearCache(true)
                vm.initWebView(this)
                addJavascriptInterface(vm.getWebJsCallback(this), JS_BRIDGE_NAME)
                onCreateWebView(this)
                if (url.isNotEmpty()) loadUrl(url)
                webView = this
            }
        },
        onRelease = { it.destroy() },
    )
}
