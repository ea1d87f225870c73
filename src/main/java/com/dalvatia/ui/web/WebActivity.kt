/*
 * Hosts a web page in a BaseWebView. start packs the URL, cache, orientation, full-screen and
 * permission options into the intent. The activity reads these back when it sets up edge-to-edge,
 * on every resume, and when it composes its content. Full-screen mode hides the system bars and
 * styles them white with dark icons by hand, while the normal mode leaves status bar styling to
 * ImmersionBar. pullAppIntent instead hands a URL to whichever app handles ACTION_VIEW.
 */
package com.dalvatia.ui.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.compose.runtime.Composable

import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.ui.widget.BaseWebView
import com.gyf.immersionbar.ImmersionBar

class WebActivity : BaseComposeActivity() {

    companion object {

        /**
         * start writes every one of these extra keys, and the readers use the same defaults as
         * start for the boolean extras.
         */
        private const val EXTRA_URL = "extra_url"

        private const val EXTRA_IS_PORTRAIT = "extra_is_portrait"

        private const val EXTRA_IS_FULL_SCREEN = "extra_is_full_screen"

        private const val EXTRA_REQUEST_PERMISSION = "extra_request_permission"

        private const val EXTRA_CLEAR_CACHE = "extra_clear_cache"

        fun start(
            context: Context,
            url: String,
            requestPermission: Array<String>? = arrayOf(),
            clearCache: Boolean = false,
            isPortrait: Boolean = true,
            isFullScreen: Boolean = false,
        ) {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_CLEAR_CACHE, clearCache)
                putExtra(EXTRA_IS_PORTRAIT, isPortrait)
                putExtra(EXTRA_IS_FULL_SCREEN, isFullScreen)
                // requestPermission can be null and defaults to an empty array; ProvideContent
                // reads it back with getStringArrayExtra.
                putExtra(EXTRA_REQUEST_PERMISSION, requestPermission)
            }
            context.startActivity(intent)
        }

        /**
         * Opens the URL in an external app. If no app matches, the ActivityNotFoundException is
         * caught and the call does nothing.
         */
        fun pullAppIntent(context: Context, url: String) {
            try {
                val appIntent = Intent(Intent.ACTION_VIEW)
                appIntent.data = Uri.parse(url)
                context.startActivity(appIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

    // 仅全屏模式启用 edge-to-edge
    override fun enableEdge() {
        // A missing extra or a null intent counts as false, so edge-to-edge is then skipped.
        if (intent?.getBooleanExtra(EXTRA_IS_FULL_SCREEN, false) == true) {
            super.enableEdge()
        }
    }

    override fun onResume() {
        super.onResume()
        // Orientation is set again on every resume. Portrait is the default, so landscape happens
        // only when the extra is explicitly false.
        requestedOrientation =
            if (intent?.getBooleanExtra(EXTRA_IS_PORTRAIT, true) == true) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        if (intent?.getBooleanExtra(EXTRA_IS_FULL_SCREEN, false) == true) {
            // This assignment replaces every flag, including any earlier light-status-bar bit.
            // That is why setStatusBarIconsToDark must run afterwards.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

            // Translucency is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because the
            // window paints statusBarColor and navigationBarColor only in that state.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.WHITE
            window.navigationBarColor = Color.WHITE

            setStatusBarIconsToDark()
        } else {
            // fitsSystemWindows keeps the page content from drawing under the status bar.
            ImmersionBar.with(this)
                .fitsSystemWindows(true)
                // 设置状态栏白色
                .statusBarColor(android.R.color.white)
                // 设置状态栏深色浅色切换
                .statusBarDarkFont(true)
                .init()
        }
    }

    /**
     * On API 30 and later, the mask limits the change to the light-status-bar bit. Older versions
     * OR the legacy flag into the current value, so the hide flags set in onResume are kept.
     */
    private fun setStatusBarIconsToDark() {
        // SDK 30 或者以上状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            )
        } else {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    @Composable
    override fun ProvideContent() {
        // A missing URL becomes an empty string, the permission array may stay null, and
        // clearCache falls back to false before all three reach BaseWebView.
        val url = intent?.getStringExtra(EXTRA_URL) ?: ""
        val requestPermission = intent?.getStringArrayExtra(EXTRA_REQUEST_PERMISSION)
        val clearCache = intent?.getBooleanExtra(EXTRA_CLEAR_CACHE, false) == true
        BaseWebView(
            url = url,
            requestPermission = requestPermission,
            clearCache = clearCache,
        )
    }
}
