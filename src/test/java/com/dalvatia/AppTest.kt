package com.dalvatia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.dalvatia.common.SDKManager
import com.dalvatia.util.SPUtil
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.ApiServer

/**
 * Runs the app under Robolectric against the stand-in API server on loopback, pointed at it
 * through the debug host setting that the app reads back at start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    protected lateinit var server: ApiServer
    protected val app: App get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = ApiServer(brokerUrl())
        val url = server.start()
        app.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("host", url).commit()
        SDKManager.init(app, true)
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Runs what the teardown posted: Robolectric drops the queue between tests, and a dropped
        // AndroidUiDispatcher post stops global snapshot changes from being applied in later tests.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /** Broker for tests that drive a car; null means no MQTT. */
    protected open fun brokerUrl(): String? = null

    /** Signs in as the seeded user with this phone number or e-mail, as a finished login would. */
    protected fun signIn(number: String = "13800000000") {
        SPUtil.putString("loginToken", server.issueToken(server.users.getValue(number)))
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(app, cls))
        controllers += controller
        return controller.setup().get()
    }

    /** Plays the system's part: starts the activity the app last asked for. */
    protected fun followStartedActivity(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper until [condition] holds; network replies arrive on other threads. */
    protected fun await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    protected fun hasText(text: String): Boolean = runCatching {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }.getOrDefault(false)

    protected fun awaitText(text: String, timeoutMs: Long = 10_000) = await(timeoutMs) { hasText(text) }

    protected fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
}
