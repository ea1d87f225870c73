/*
 * Shows a debug screen where a web address can be typed, remembered and opened in WebActivity.
 * onCreate first opens the private "test" preferences and makes the window full screen.
 * ProvideContent then passes those preferences to WebDebugScreen, which prefills the field from
 * key "web_url". On confirm it writes the field back under the same key and starts WebActivity
 * with it, so the next visit shows the last address used.
 */
package com.dalvatia.ui.debug

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.ui.widget.TitleBarScaffold
import com.gyf.immersionbar.ImmersionBar

class WebDebugActivity : BaseComposeActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, WebDebugActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate and read by ProvideContent; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // MODE_PRIVATE makes the "test" file readable only by this app.
        sp = this.getSharedPreferences("test", Context.MODE_PRIVATE)
        // sp is set before this call so it already holds a value if the base class composes
        // content while running its own onCreate.
        super.onCreate(savedInstanceState)
        // Makes the window full screen and draws status-bar text dark so it stays readable on a
        // light background.
        ImmersionBar.with(this)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }

    @Composable
    override fun ProvideContent() {
        // Hands the real preferences to the screen; the preview passes null instead.
        WebDebugScreen(sp)
    }


    @Composable
    fun WebDebugScreen(preferences: SharedPreferences?) {
        // Captured here because the confirm lambda runs outside composition and needs a Context to
        // start WebActivity.
        val context = LocalContext.current
        // The four flags start false on every launch and are never persisted or passed on; only
        // the URL reaches WebActivity.
        var autoToken by remember {
            mutableStateOf(false)
        }
        var useXWalk by remember {
            mutableStateOf(false)
        }
        var useQuickLogin by remember {
            mutableStateOf(false)
        }
        var enableMenu by remember {
            mutableStateOf(false)
        }

        var webUrl by remember {
            // The elvis yields "" both when preferences is null and when getString returns null. A
            // first launch with nothing saved shows an empty field. Because this is remember and
            // not rememberSaveable, recreating the activity reloads the saved value and drops
            // unsaved typing.
            mutableStateOf(preferences?.getString("web_url", "") ?: "")
        }

        TitleBarScaffold(title = "网页调试", content = {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                // Web url
                OutlinedTextField(
                    value = webUrl,
                    onValueChange = {
                        webUrl = it
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedBorderColor = Color.Gray,
                        focusedBorderColor = colorResource(R.color.theme)
                    ),
                    shape = RoundedCornerShape(8.dp),
                    label = { Text(text = "Web 地址") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                )


                // Each row reads its flag and writes it back through its callback, so the box only
                // changes when the state variable changes.
                CheckBoxRow(
                    checked = autoToken,
                    text = "自动保存 Token",
                    onCheckedChange = {
                        autoToken = it
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))

                CheckBoxRow(
                    checked = useXWalk,
                    text = "使用 XWalk",
                    onCheckedChange = {
                        useXWalk = it
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))

                CheckBoxRow(
                    checked = useQuickLogin,
                    text = "注入 QuickLogin",
                    onCheckedChange = {
                        useQuickLogin = it
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))


                CheckBoxRow(
                    checked = enableMenu,
                    text = "启用菜单",
                    onCheckedChange = {
                        enableMenu = it
                    }
                )


                // 确定按钮
                KsmkRoundedButton(
                    text = "确定",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 30.dp),
                ) {
                    // androidx edit defaults to apply(), so the write is queued asynchronously and
                    // does not block the click. The URL is saved unchecked, so an empty field
                    // stores "".
                    preferences?.edit {
                        putString("web_url", webUrl)
                    }
                    // Receives the text exactly as typed, with no trimming or validation.
                    WebActivity.start(context, webUrl)
                }
            }
        })
    }

    @Preview(showBackground = true)
    @Composable
    fun WebDebugScreenPreview() {
        // With null, nothing is read or saved, and the field starts empty.
        WebDebugScreen(null)
    }
}
