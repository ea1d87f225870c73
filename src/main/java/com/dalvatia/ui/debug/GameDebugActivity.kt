/*
 * Provides a debug screen for editing the WebView and WebSocket addresses used by the driving
 * page, and for toggling native WebRTC mode. onCreate opens a private preferences file named
 * "test" and hands it to GameDebugScreen, whose inputs start from the current AppConstants values.
 * Each confirm button writes its edited address into AppConstants for this process and into the
 * preferences. The switch changes only AppConstants. The companion start method opens the screen.
 */
package com.dalvatia.ui.debug

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppConstants
import com.dalvatia.ui.widget.TitleBarScaffold
import com.gyf.immersionbar.ImmersionBar

/**
 * 游戏页面加载的地址
 * */
class GameDebugActivity : BaseComposeActivity() {
    /**
     * Set in onCreate and read by ProvideContent; being lateinit, reading it before onCreate
     * assigns it throws.
     */
    private lateinit var sp : SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the preferences already exist if the base class builds
        // content during its own onCreate.
        sp = getSharedPreferences("test", Context.MODE_PRIVATE)
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this) //全面屏才需要设置
            // 当前Activity的沉浸式栏的状态栏图标和字体的颜色是否是深色
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
    }
    @Composable
    override fun ProvideContent(){
        GameDebugScreen(sp)
    }

    @Composable
    fun GameDebugScreen(preferences: SharedPreferences?) {
        val context = LocalContext.current

        // remember keeps these seeds for the life of the composition, so later outside changes to
        // AppConstants do not refresh the fields.
        val check = remember { mutableStateOf(AppConstants.GAME_RUN_WEBRTC) }
        val web = remember { mutableStateOf(AppConstants.GAME_WEB_VIEW_URL) }
        val socket = remember { mutableStateOf(AppConstants.GAME_WEB_SOCKET_URL) }
        TitleBarScaffold("修改驾驶页面地址") {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("修改驾驶WebView地址")
                TextField(value = web.value, onValueChange = { web.value = it })
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = { web.value = "https://drive.example?dev=" },
                    content = { Text("还原") }
                )
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = {
                        if (web.value.isEmpty()) {
                            return@Button
                        }
                        AppConstants.GAME_WEB_VIEW_URL = web.value
                        preferences?.edit()?.putString("game_webview_url", web.value)?.apply()
                        Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show()
                    },
                    content = { Text("确认") }
                )
                Spacer(modifier = Modifier.height(32.dp))
                Text("修改驾驶WebSocket地址")
                TextField(value = socket.value, onValueChange = { socket.value = it })
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = { socket.value= "wss://signal.example/websocket?dev=" },
                    content = { Text("还原") }
                )
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = {
                        if (socket.value.isEmpty()) {
                            return@Button
                        }
                        AppConstants.GAME_WEB_SOCKET_URL = socket.value
                        preferences?.edit()?.putString("game_websocket_url", socket.value)?.apply()
                        Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show()
                    },
                    content = { Text("确认") }
                )

                Spacer(modifier = Modifier.height(32.dp))
                val row = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                Row(
                    modifier = row, horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("原生WebRTC方式运行(本次有效，重启后失效)")
                    Switch(
                        checked = check.value,
                        onCheckedChange = {
                            check.value = it
                            AppConstants.GAME_RUN_WEBRTC = it
                        }
                    )
                }
            }
        }
    }

    @Preview(showBackground = true)
    @Composable
    fun GameDebugScreenPreview() {
        // Passing null lets the preview render without a preferences file.
        GameDebugScreen(null)
    }


    companion object{
        /**
         * 跳转到此页面
         * */
        @JvmStatic
        fun start(context: Context){
            // Starts the activity with no extras, because the screen takes all its values from
            // AppConstants.
            context.startActivity(Intent(context, GameDebugActivity::class.java))
        }
    }

}
