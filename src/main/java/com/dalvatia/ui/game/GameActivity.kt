/*
 * Hosts a game screen in landscape, full-screen form and closes itself once the user leaves it.
 * openGameActivity either opens a web page built from vUrl and the game's URL parameter, or starts
 * this activity with the GameInfo as a serializable extra, which ProvideContent reads back to
 * build GameScreen. onResume records the time, onStop compares against it to decide whether to
 * finish, and onDestroy clears the MQTT heartbeat.
 */
package com.dalvatia.ui.game

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppData
import com.dalvatia.common.MQTTManager
import com.dalvatia.model.GameInfo
import com.dalvatia.ui.web.WebActivity

class GameActivity : BaseComposeActivity() {

    /**
     * Wall-clock time in milliseconds of the latest onResume, read by onStop.
     */
    private var lastStartTime: Long = 0L

    companion object {
        /**
         * 游戏入口 gameInfo游戏信息 vUrl不为空时打开网页
         */
        fun openGameActivity(
            context: Context,
            gameInfo: GameInfo,
            code: String = "zy",
            vUrl: String = ""
        ) {
            // The two strings are joined with no separator, so vUrl must end exactly where
            // urlParam begins.
            if (vUrl.isNotEmpty()) {
                WebActivity.start(
                    context,
                    "${vUrl}${gameInfo.urlParam}",
                    null,
                    true,
                    false,
                    true
                )
            } else {
                val intent = Intent(context, GameActivity::class.java)
                intent.putExtra("gameInfo", gameInfo)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Non-admin users get FLAG_SECURE, which keeps the window out of screenshots and screen
        // recordings.
        if (!AppData.user.isAdmin) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @Composable
    override fun ProvideContent() {
        // The cast throws if the extra is absent, so the activity must be started with it, as
        // openGameActivity does.
        GameScreen(intent.getSerializableExtra("gameInfo") as GameInfo)
    }

    override fun onResume() {
        super.onResume()
        lastStartTime = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        //在前台停留超过1秒后离开则关闭页面
        if (System.currentTimeMillis() - lastStartTime > 1000) {
            // Example: resumed at 0 ms and stopped at 800 ms keeps the activity; stopped at 1500
            // ms finishes it.
            this.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MQTTManager.clearHeartbeat()
    }
}
