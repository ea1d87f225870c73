/*
 * Shows a payment page built from an HTML string and reports whether the user left it through the
 * JS bridge. pullPayUni stores the caller's callback in a shared static field and starts the
 * activity with the HTML as an extra. The bridge's goBack sets isSuccess, and onDestroy passes
 * that flag to the callback once the activity is finishing.
 */
package com.dalvatia.ui.balance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.WebJsCallback
import com.dalvatia.ui.widget.BaseWebView
import com.dalvatia.ui.widget.BaseWebViewModel
import com.dalvatia.ui.widget.TitleBarScaffold
import com.gyf.immersionbar.ImmersionBar

class PayUniWebActivity : BaseComposeActivity() {

    /**
     * A missing extra gives an empty string, so the page loads blank.
     */
    private val htmlData: String by lazy {
        intent.getStringExtra(HTML_DATA) ?: ""
    }

    /**
     * Only the bridge's goBack sets this, so closing the page any other way reports false.
     */
    private var isSuccess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    @Composable
    override fun ProvideContent() {
        TitleBarScaffold(getString(R.string.pay_4)) {
            val bwvi = object : BaseWebViewModel() {
                override fun getWebJsCallback(webView: WebView): WebJsCallback {
                    return object : WebJsCallback(webView) {
                        // Leaving the payment page through the JS bridge marks the payment as done
                        @JavascriptInterface
                        override fun goBack() {
                            isSuccess = true
                            super.goBack()
                        }
                    }
                }
            }

            // The url is empty because the content comes from htmlData, which is loaded with a
            // null base URL.
            BaseWebView(
                url = "",
                vm = bwvi,
                onCreateWebView = {
                    it.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreation (rotation, other configuration change) is no answer yet.
        if (isFinishing) payResult?.invoke(isSuccess)
    }

    companion object {
        private const val HTML_DATA = "html_data"

        /**
         * This is shared by all instances, so a later pullPayUni replaces any callback that has
         * not yet been answered.
         */
        private var payResult: ((Boolean) -> Unit)? = null

        fun pullPayUni(context: Context, htmlData: String, result: (Boolean) -> Unit) {
            val intent = Intent(context, PayUniWebActivity::class.java)
                .putExtra(HTML_DATA, htmlData)
            context.startActivity(intent)

            payResult = result
        }
    }
}
