/*
 * Shows the contact web page in a BaseWebView, with parameters appended to its URL by
 * addUrlParams. On every resume it asks the host to set its status bar color with false, and this
 * happens only when the host is a MainActivity.
 */
package com.dalvatia.ui.web

import androidx.compose.runtime.Composable

import com.dalvatia.base.BaseComposeFragment
import com.dalvatia.net.addUrlParams
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.ui.widget.BaseWebView

class ContactFragment : BaseComposeFragment() {

    override fun onResume() {
        super.onResume()
        (context as? MainActivity)?.setStatusBarColor(false)
    }

    @Composable
    override fun ProvideContent() {
        BaseWebView(
            url = "http://web-test.example/demo/#/pages/list/contact".addUrlParams(),
        )
    }

}
