/*
 * Provides a debug screen for changing the HTTP base address the app talks to. The activity opens
 * a private preferences file, and the composed screen seeds an editable field from its "host"
 * entry. Confirming a non-empty value logs out, switches Http to the new base URL, opens the login
 * screen and saves the value back under "host". Preset buttons only fill the field, so nothing
 * takes effect until confirm is pressed.
 */
package com.dalvatia.ui.debug

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppData
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.widget.TitleBarScaffold
import com.gyf.immersionbar.ImmersionBar

class HostDebugActivity : BaseComposeActivity() {
    private lateinit var sp: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that sp is already set if the base class composes
        // content there, because reading a lateinit property before assignment throws.
        sp = getSharedPreferences("test", MODE_PRIVATE)
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).fullScreen(true).statusBarDarkFont(true).init()
    }


    @Composable
    override fun ProvideContent() {
        HostDebugScreen(sp)
    }

    @Composable
    fun HostDebugScreen(sp: SharedPreferences?) {
        val context = LocalContext.current
        // The field starts from the saved "host" value and falls back to an empty string when
        // there is no entry or sp is null, so a blank field means nothing was saved.
        val textState = remember { mutableStateOf(sp?.getString("host", "") ?: "") }

        TitleBarScaffold(title = "切换HOST地址") {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = 56.dp
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Collecting Http.baseUrl as state makes the label below recompose when setBaseUrl
                // changes it.
                val baseUrl by Http.baseUrl.collectAsState()

                Text(text = "当前HOST地址:")
                Text(text = baseUrl)

                TextField(
                    value = textState.value,
                    onValueChange = { textState.value = it }
                )

                // An empty field is ignored. Otherwise the current session is cleared before the
                // address changes, so the login screen opened next talks to the new host.
                Button(onClick = {
                    if (textState.value.isEmpty()) return@Button

                    AppData.logout(context)
                    Http.setBaseUrl(textState.value)
                    LoginActivity.start(context)
                    sp?.edit {
                        // The value is stored only after a confirmed switch, so the field shows it
                        // again the next time this screen opens.
                        putString("host", textState.value)
                    }
                }) {
                    Text(text = "确定")
                }

                Spacer(modifier = Modifier.weight(1f)) // 填充中间空间

                // The preset buttons only replace the text in the field; the switch still needs
                // the confirm button.
                Button(
                    onClick = { textState.value = "https://api.example" },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
                ) {
                    Text(text = "线上地址")
                }

                Button(
                    onClick = { textState.value = "http://192.168.1.22:8111" },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
                ) {
                    Text(text = "IP地址")
                }

                Button(
                    onClick = { textState.value = "https://tunnel.example" },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
                ) {
                    Text(text = "ngrok地址")
                }

                Spacer(modifier = Modifier.weight(1f)) // 填充中间空间
            }
        }
    }

    @Composable
    fun HostDebugScreenPreview() {
        // Passing null skips preferences entirely, so the field starts empty.
        HostDebugScreen(null)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // A context that is not an activity may need FLAG_ACTIVITY_NEW_TASK for this call, and
            // none is added here.
            context.startActivity(Intent(context, HostDebugActivity::class.java))
        }
    }
}
