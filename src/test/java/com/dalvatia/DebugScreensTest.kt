/*
 * Drives the host, game and web debug screens through their Compose fields and buttons, and checks
 * that each saves values that the app reads back at start. Each screen runs inside onScreen, which
 * closes it before the next one opens. The values land in the "test" shared preferences and in the
 * AppConstants globals. SDKManager.init(app, true) is then checked to restore them. The test
 * changes process-wide AppConstants, so it restores all three game values in its finally block.
 */
package com.dalvatia

import android.app.Activity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dalvatia.common.AppConstants
import com.dalvatia.common.SDKManager
import com.dalvatia.net.Http
import com.dalvatia.ui.debug.GameDebugActivity
import com.dalvatia.ui.debug.HostDebugActivity
import com.dalvatia.ui.debug.WebDebugActivity
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On a phone-sized screen, so the game screen's column of fields fits. */
@Config(qualifiers = "w411dp-h891dp")
class DebugScreensTest : AppTest() {

    /**
     * Reads the shared preferences file named "test" (mode 0 is MODE_PRIVATE), where the debug
     * screens' saved host and web address are checked.
     */
    private val prefs get() = app.getSharedPreferences("test", 0)

    /** Runs [block] on the screen, then closes it so the next screen's texts stand alone. */
    private fun <T : Activity> onScreen(cls: Class<T>, title: String, block: () -> Unit) {
        // setup() takes the activity through create, start and resume, so its Compose content
        // exists before awaitText looks for the title.
        val controller = Robolectric.buildActivity(cls).setup()
        try {
            awaitText(title)
            block()
        } finally {
            // Runs in finally, so the screen is torn down even when an assertion fails. Otherwise
            // a later screen's "确定" would match two nodes, and onNodeWithText would fail.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun debugScreensSaveWhatTheAppReadsBackAtStart() {
        // Captures the game URL, socket URL and WebRTC flag before any screen changes them, so the
        // finally block can restore them for later tests in the same process.
        val game = Triple(AppConstants.GAME_WEB_VIEW_URL, AppConstants.GAME_WEB_SOCKET_URL, AppConstants.GAME_RUN_WEBRTC)
        try {
            onScreen(HostDebugActivity::class.java, "切换HOST地址") {
                compose.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:9/")
                compose.onNodeWithText("确定").performClick()
                assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            }
            assertEquals("http://127.0.0.1:9/", prefs.getString("host", ""))
            onScreen(GameDebugActivity::class.java, "修改驾驶页面地址") {
                compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("https://drive.test/")
                // Takes the first of the matching confirm buttons, which pairs with the first text
                // field filled in just above.
                compose.onAllNodesWithText("确认").onFirst().performClick()
                compose.onNode(isToggleable()).performClick()
                // The switch changes GAME_RUN_WEBRTC at once, so it must now be the opposite of
                // the value captured at the start.
                assertEquals(!game.third, AppConstants.GAME_RUN_WEBRTC)
            }
            // Resets the base URL and the game URL before init, so the two assertions after it can
            // pass only if SDKManager.init restores what the screens saved.
            Http.setBaseUrl(server.baseUrl)
            AppConstants.GAME_WEB_VIEW_URL = game.first
            SDKManager.init(app, true)
            assertEquals("http://127.0.0.1:9/", Http.baseUrl.value)
            assertEquals("https://drive.test/", AppConstants.GAME_WEB_VIEW_URL)
            onScreen(WebDebugActivity::class.java, "网页调试") {
                compose.onNode(hasSetTextAction()).performTextReplacement("https://page.test/a")
                compose.onNodeWithText("确定").performClick()
                // nextStartedActivity removes the intent it returns, so each started screen can be
                // checked only once.
                val web = shadowOf(app).nextStartedActivity
                assertEquals(WebActivity::class.java.name, web.component!!.className)
                assertEquals("https://page.test/a", web.getStringExtra("extra_url"))
            }
            assertEquals("https://page.test/a", prefs.getString("web_url", ""))
        } finally {
            // Restores all three globals even when an assertion above fails.
            AppConstants.GAME_WEB_VIEW_URL = game.first
            AppConstants.GAME_WEB_SOCKET_URL = game.second
            AppConstants.GAME_RUN_WEBRTC = game.third
        }
    }
}
