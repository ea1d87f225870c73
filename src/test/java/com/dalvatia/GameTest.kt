package com.dalvatia

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.dalvatia.common.AppConstants
import com.dalvatia.common.SDKManager
import com.dalvatia.model.GameInfo
import com.dalvatia.model.OrderInfoData
import com.dalvatia.net.Http
import com.dalvatia.ui.game.GameActivity
import com.dalvatia.ui.order.OrderInfoActivity
import com.dalvatia.util.SPUtil
import com.google.gson.JsonParser
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptSubscribeMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.DeviceStandIn
import standin.DriveRec
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game screen against the stand-in API server, an MQTT broker on loopback and a device stand-in.
 * The screen is 800x400 px (mdpi); the controls carry no text, so they are touched at their place.
 */
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
class GameTest : AppTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    private val port = ServerSocket(0).use { it.localPort }
    private val broker = Server()
    private val subscribed = CopyOnWriteArrayList<String>()
    private lateinit var device: DeviceStandIn

    override fun brokerUrl() = "tcp://127.0.0.1:$port"

    @Before
    fun startBroker() {
        val config = Properties().apply {
            put("host", "127.0.0.1"); put("port", port.toString()); put("allow_anonymous", "true")
            put("persistence_enabled", "false"); put("telemetry_enabled", "false")
        }
        broker.startServer(MemoryConfig(config), listOf(object : AbstractInterceptHandler() {
            override fun getID() = "subscriptions"
            override fun onSubscribe(msg: InterceptSubscribeMessage) { subscribed += msg.topicFilter }
            override fun onSessionLoopError(error: Throwable?) {}
        }))
        app.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("game_mqtt_broker_url", brokerUrl()).commit()
        SDKManager.init(app, true)
        signIn()
    }

    @After
    fun stopBroker() {
        if (::device.isInitialized) device.stop()
        broker.stopServer()
        System.clearProperty("cos.root")
    }

    /** Orders and checks a drive on this device as the device list does, and opens the game with it. */
    private fun enter(number: String = "CAR001"): GameActivity {
        val info: GameInfo = runBlocking {
            val d = server.devices.first { it.number == number }
            val order = Http.apiService.getZycdDrive(hashMapOf("deviceId" to d.deviceId, "skuId" to d.skuId, "payType" to "BALANCE")).data!!
            Http.apiService.checkZycdOrder(hashMapOf("orderNo" to order.orderNo, "placeCode" to order.placeCode)).data!!
        }
        if (::device.isInitialized) device.stop()
        // Seen once in CI, on the first game test of a run: the just-started broker dropped the device
        // stand-in's first connection (Paho "Connection lost", EOF). The stand-in connects again once then.
        device = DeviceStandIn(brokerUrl(), number, number.startsWith("TANK")).also { d -> runCatching { d.start() }.onFailure { d.start() } }
        // The intent GameActivity.openGameActivity builds (it needs an activity to start from).
        val game = launch(GameActivity::class.java, Intent(app, GameActivity::class.java).putExtra("gameInfo", info))
        await { "dev2app/$number" in subscribed }
        return game
    }

    private fun looper() = shadowOf(Looper.getMainLooper())

    private fun tap(x: Float, y: Float) = compose.onRoot().performTouchInput { click(Offset(x, y)) }

    /** Holds a finger on (x, y) for [ms] of main-looper time, where the controls' repeat loops run. */
    private fun hold(x: Float, y: Float, ms: Long) {
        compose.onRoot().performTouchInput { down(Offset(x, y)) }
        looper().idleFor(Duration.ofMillis(ms))
        compose.onRoot().performTouchInput { up() }
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** What the device received, shortened: "m<mode>:<val>" for drive messages, "p<pin>:<val>" for pin ones. */
    private fun sent(): List<String> = device.received.map {
        val o = JsonParser.parseString(it).asJsonObject
        val body = o.getAsJsonObject("body")
        when (o.getAsJsonObject("head")["message_type"].asInt) {
            3 -> body.getAsJsonObject("pwm_ctrl").let { p -> "m${p["mode"]}:${p["val"]}" }
            4 -> body.getAsJsonObject("pin_setctrl").let { p -> "p${p["pin"]}:${p["val"]}" }
            else -> it
        }
    }

    /** Waits for the device to receive a message ending with [last], returns what came and clears it. */
    private fun received(last: String): List<String> {
        await { sent().lastOrNull() == last }
        return sent().also { device.received.clear() }
    }

    private fun endedDrive() = synchronized(server) { server.drives.lastOrNull()?.takeIf { it.endedAt != 0L } }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The API's address with a port nothing listens on. */
    private fun unreachable() = Http.baseUrl.value.replace(":${server.port}", ":" + ServerSocket(0).use { it.localPort })

    @Test
    fun enteringLoadsTheSiteSubscribesAndCountsDown() {
        val game = enter()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.requestedOrientation)
        awaitText(str(R.string.arena) + ": Free Drive Field")
        assertTrue(hasText(str(R.string.car) + ": Rally Car 1"))
        await { subscribed.containsAll(listOf("dev2app/CAR001", "goods/barrage/1")) }
        assertFalse("dev_rtinfo/CAR001" in subscribed)
        val left = (60 downTo 55).first { hasText(str(R.string.game_loading, it)) }
        compose.mainClock.advanceTimeBy(1000)
        awaitText(str(R.string.game_loading, left - 1))
        // The elapsed time shows once the game has started.
        assertFalse(hasText(str(R.string.current_use_time)))
        // One set of global controls.
        assertEquals(1, compose.onAllNodesWithText(str(R.string.unlive)).fetchSemanticsNodes().size)
    }

    @Test
    fun theVideoIsTheDevicesPageInAWebView() {
        val game = enter()
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        await { find(game.window.decorView) != null }
        assertEquals(AppConstants.GAME_WEB_VIEW_URL + "CAR001", shadowOf(find(game.window.decorView)).lastLoadedUrl)
    }

    @Test
    fun startNowClosesTheCountdownAndShowsTheElapsedTime() {
        enter()
        awaitText(str(R.string.game_loading, 60).substringBefore("60"))
        compose.onNodeWithText("立即开赛").performClick()
        awaitText(str(R.string.current_use_time) + ": 00:00")
        assertFalse(hasText(str(R.string.game_loading, 60).substringBefore("60")))
        assertTrue(synchronized(server) { server.drives.last().startedAt } != 0L)
    }

    @Test
    fun aStartThatCannotReachTheServerSaysSoAndCanBeTriedAgain() {
        enter()
        awaitText(str(R.string.game_loading, 60).substringBefore("60"))
        val live = Http.baseUrl.value
        Http.setBaseUrl(unreachable())
        compose.onNodeWithText("立即开赛").performClick()
        await { toast() == str(R.string.network_error) }
        Http.setBaseUrl(live)
        compose.onNodeWithText("立即开赛").performClick()
        awaitText(str(R.string.current_use_time) + ": 00:00")
    }

    @Test
    fun carControlsDriveTheDeviceAndTheGauge() {
        server.bufferSeconds = 0
        enter()
        // Throttle: from 50 up by 5 every 60 ms to the top; sliding down lowers the ceiling; on release
        // the speed halves every 100 ms to 0.
        compose.onRoot().performTouchInput { down(Offset(660f, 325f)) }
        looper().idleFor(Duration.ofMillis(900))
        await { shows("200") }
        compose.onRoot().performTouchInput { moveTo(Offset(660f, 378f)) }
        looper().idleFor(Duration.ofMillis(120))
        compose.onRoot().performTouchInput { up() }
        looper().idleFor(Duration.ofMillis(300))
        val gas = received("m2:0")
        assertEquals((50..100 step 5).map { "m1:$it" }, gas.take(11))
        val slowed = gas.dropLast(2).last().removePrefix("m1:").toInt()
        assertTrue(gas.toString(), slowed in 50..60)
        assertEquals(listOf("m1:50", "m2:0"), gas.takeLast(2))
        await { shows("0") }
        // Brake: the same ramp in reverse (mode 2).
        compose.onRoot().performTouchInput { down(Offset(574f, 325f)) }
        looper().idleFor(Duration.ofMillis(900))
        await { shows("200") }
        compose.onRoot().performTouchInput { up() }
        looper().idleFor(Duration.ofMillis(300))
        val brake = received("m2:0")
        assertEquals((50..100 step 5).map { "m2:$it" }, brake.take(11))
        assertEquals(listOf("m2:50", "m2:0"), brake.takeLast(2))
        // Steering: 47 up by one every 10 ms to 62, left mode 3, right mode 4; release sends mode 4, 0.
        hold(82f, 318f, 100)
        assertEquals((47..57).map { "m3:$it" } + "m4:0", received("m4:0"))
        hold(202f, 318f, 300)
        val right = received("m4:0")
        assertEquals((47..62).map { "m4:$it" }, right.take(16))
        assertTrue(right.dropLast(1).drop(16).all { it == "m4:62" })
        // Fire: pin 27 on every 200 ms while held, off 200 ms after release.
        hold(618f, 200f, 400)
        looper().idleFor(Duration.ofMillis(200))
        assertEquals(listOf("p27:1", "p27:1", "p27:1", "p27:0"), received("p27:0"))
    }

    @Test
    fun slidingAPedalStillHeldAfterTheOtherIsLetGoDrivesAgain() {
        server.bufferSeconds = 0
        enter()
        // Gas held, brake pressed and let go, then the gas finger slides: forward again; and the
        // other way round.
        for ((held, other, first) in listOf(Triple(660f, 574f, "m1:50"), Triple(574f, 660f, "m2:50"))) {
            compose.onRoot().performTouchInput { down(0, Offset(held, 325f)); down(1, Offset(other, 325f)) }
            looper().idleFor(Duration.ofMillis(300))
            compose.onRoot().performTouchInput { up(1) }
            looper().idleFor(Duration.ofMillis(600))
            received("m2:0")
            compose.onRoot().performTouchInput { moveTo(0, Offset(held, 360f)) }
            looper().idleFor(Duration.ofMillis(300))
            compose.onRoot().performTouchInput { up(0) }
            looper().idleFor(Duration.ofMillis(600))
            assertEquals(first, received("m2:0").first())
        }
    }

    @Test
    fun tankTurretBarrelAndSpeedLimit() {
        server.bufferSeconds = 0
        enter("TANK001")
        await { "dev_rtinfo/TANK001" in subscribed }
        // Turret left and right (pins 26, 24), barrel up and down (pins 7, 5): on while held, off on release.
        tap(76f, 172f)
        assertEquals(listOf("p26:1", "p26:0"), received("p26:0"))
        tap(160f, 172f)
        assertEquals(listOf("p24:1", "p24:0"), received("p24:0"))
        tap(118f, 130f)
        assertEquals(listOf("p7:1", "p7:0"), received("p7:0"))
        tap(118f, 214f)
        assertEquals(listOf("p5:1", "p5:0"), received("p5:0"))
        // The tank's maxSpeed (80) caps the throttle; the gauge shows (80 - 50) * 2 * 2. The forward button
        // sits in a rotated row; (632, 248) is where touches reach it here.
        compose.onRoot().performTouchInput { down(Offset(632f, 248f)) }
        looper().idleFor(Duration.ofMillis(900))
        await { shows("120") }
        compose.onRoot().performTouchInput { up() }
        looper().idleFor(Duration.ofMillis(300))
        val forward = received("m2:0")
        assertEquals((50..80 step 5).map { "m1:$it" }, forward.take(7))
        assertTrue(forward.toString(), forward.dropLast(2).drop(7).all { it == "m1:80" })
    }

    @Test
    fun refreshAsksTheDeviceAtMostOncePer15Seconds() {
        enter()
        tap(746f, 281f)
        await { device.received.size == 1 }
        assertEquals("""{"body":{"pwm_ctrl":{"type":1,"mode":1,"val":0},"pin_setctrl":{"pin":16,"val":0}},"head":{"message_type":2}}""",
            device.received[0])
        tap(746f, 281f)
        await { ShadowToast.getTextOfLatestToast() == str(R.string.refresh_too_often) }
        assertEquals(1, device.received.size)
    }

    @Test
    fun withoutHeartbeatsFor15SecondsTheGameEndsAsOffline() {
        enter()
        device.stop()
        // The watchdog looks every 5 s of main-looper time and compares wall-clock times.
        await(30_000) { looper().idleFor(Duration.ofSeconds(5)); endedDrive() != null }
        assertEquals(3, endedDrive()!!.actionStatus)
        assertTrue(hasText(str(R.string.device_offline)))
        assertEquals(OrderInfoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOfflineEndThatCannotReachTheServerSaysSoAndTheOfflineDialogEndsTheDrive() {
        server.bufferSeconds = 0
        server.maxDriveSeconds = 25
        enter()
        val until = System.currentTimeMillis() + 26_000
        val live = Http.baseUrl.value
        Http.setBaseUrl(unreachable())
        device.stop()
        await(30_000) { looper().idleFor(Duration.ofSeconds(5)); toast() == str(R.string.network_error) }
        Http.setBaseUrl(live)
        // The paid time runs out meanwhile: the game already ended as offline sends no end of its own.
        await(30_000) { looper().idleFor(Duration.ofSeconds(1)); System.currentTimeMillis() > until }
        assertNull(endedDrive())
        compose.onNodeWithText(str(R.string.sure)).performClick()
        await { endedDrive() != null }
        assertEquals(2, endedDrive()!!.actionStatus)
    }

    @Test
    fun textBarrageIsRelayedScrollsAcrossAndItsSettingsPersist() {
        server.bufferSeconds = 0
        enter()
        compose.onNodeWithText(str(R.string.input_barrage)).performClick()
        tap(766f, 360f) // the keyboard icon: text mode
        // At most 25 characters are kept.
        compose.onNode(hasSetTextAction()).performTextInput("Nice drift through the last bend")
        compose.onNodeWithText(str(R.string.send_barrage)).performClick()
        await { synchronized(server) { server.barrages.isNotEmpty() } }
        assertEquals("goods/barrage/1" to """{"type":"barrage","content":"Nice drift through the la"}""", server.barrages[0])
        // The relayed barrage comes back over MQTT and crosses the screen in 15 s, then leaves; another
        // viewer's barrage, a little later, crosses on after it.
        compose.mainClock.autoAdvance = false
        runBlocking { Http.apiService.sendBarrage(hashMapOf("type" to 1, "content" to "Next!", "deviceId" to server.devices.first { it.number == "CAR001" }.deviceId)) }
        await { compose.mainClock.advanceTimeByFrame(); shows("Nice drift through the la") && shows("Next!") }
        compose.mainClock.advanceTimeBy(14_000)
        await { compose.mainClock.advanceTimeByFrame(); !shows("Nice drift through the la") }
        assertTrue(shows("Next!"))
        compose.mainClock.autoAdvance = true
        tap(666f, 140f) // rows 1 -> 2
        assertEquals(2, SPUtil.getInt("GAME_BARRAGE_COUNT", 1))
        tap(730f, 140f) // hide
        assertFalse(SPUtil.getBoolean("GAME_SHOW_BARRAGE", true))
    }

    @Test
    fun voiceBarrageIsRecordedUploadedAndSentAsItsUrl() {
        System.setProperty("cos.root", tmp.root.path)
        server.bufferSeconds = 0
        enter()
        compose.onNodeWithText(str(R.string.input_barrage)).performClick()
        compose.onRoot().performTouchInput { down(Offset(400f, 360f)) }
        awaitText(str(R.string.voice_record_tips))
        // The microphone's part: what the recorder wrote.
        val voice = byteArrayOf(1, 2, 3, 4, 5)
        File(app.cacheDir, "game_audio.mp3").writeBytes(voice)
        compose.onRoot().performTouchInput { up() }
        await { synchronized(server) { server.barrages.isNotEmpty() } }
        val url = JsonParser.parseString(server.barrages[0].second).asJsonObject["content"].asString
        val stored = File(java.net.URI(url))
        assertTrue(url, stored.path.startsWith(File(tmp.root, "standin-bucket/audio").path))
        assertTrue(voice.contentEquals(stored.readBytes()))
        assertFalse(File(app.cacheDir, "game_audio.mp3").exists())
        // Held until the 15 s run out: sent then, and no longer shown as recording while still held.
        compose.onNodeWithText(str(R.string.input_barrage)).performClick()
        awaitText(str(R.string.press_send_voice))
        compose.mainClock.autoAdvance = false
        compose.onRoot().performTouchInput { down(Offset(400f, 360f)) }
        await { compose.mainClock.advanceTimeByFrame(); hasText(str(R.string.voice_record_tips)) }
        File(app.cacheDir, "game_audio.mp3").writeBytes(voice)
        compose.mainClock.advanceTimeBy(16_000)
        await { compose.mainClock.advanceTimeByFrame(); synchronized(server) { server.barrages.size == 2 } }
        assertFalse(hasText(str(R.string.voice_record_tips)))
        compose.onRoot().performTouchInput { up() }
        compose.mainClock.autoAdvance = true
    }

    @Test
    fun exitDialogEndsTheGameAndOpensTheSettlementOfTheDrivesThatOverlappedIt() {
        server.bufferSeconds = 0
        // Another driver here for two minutes already; a drive that ended before and one at another place are left out.
        val now = System.currentTimeMillis()
        synchronized(server) {
            server.drives += DriveRec(97, "ZY97", "100002", 1003L, "zy", now - 900_000, 600, now - 900_000, now - 300_000, usedSecond = 600)
            server.drives += DriveRec(98, "ZY98", "100002", 2001L, "zytk", now - 60_000, 600, now - 60_000)
            server.drives += DriveRec(99, "ZY99", "100002", 1002L, "zy", now - 120_000, 600, now - 120_000)
        }
        val game = enter()
        tap(746f, 317f)
        awaitText(str(R.string.sure_exit_game))
        compose.onNodeWithText(str(R.string.sure)).performClick()
        await { endedDrive() != null }
        assertEquals(2, endedDrive()!!.actionStatus)
        await { shadowOf(app).peekNextStartedActivity() != null }
        val settlement = followStartedActivity()
        assertEquals(OrderInfoActivity::class.java, settlement.javaClass)
        awaitText("Driver0000")
        val data = settlement.intent.getSerializableExtra("orderInfoData") as OrderInfoData
        assertEquals("Free Drive Club", data.clubName)
        assertEquals(listOf(Triple(1, "user_100002", "Rally Car 2"), Triple(2, "Driver0000", "Rally Car 1")),
            data.settlementInfos.map { Triple(it.ranking, it.name, it.deviceName) })
        assertTrue(game.isFinishing)
    }

    @Test
    fun aRefusedEndShowsTheServersMessageAndTheGameGoesOn() {
        server.bufferSeconds = 0
        val game = enter()
        // Meanwhile the drive was ended from the device list.
        runBlocking { Http.apiService.endGame(hashMapOf("number" to "CAR001", "actionStatus" to 2)) }
        tap(746f, 317f)
        awaitText(str(R.string.sure_exit_game))
        compose.onNodeWithText(str(R.string.sure)).performClick()
        await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "No running drive on this device" }
        assertFalse(game.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun backCountdownEndAndTimeUpSendTheirOwnActionStatus() {
        // Back: the exit dialog opens; cancel keeps the drive going, OK ends it with 2.
        val game = enter("CAR001")
        game.onBackPressedDispatcher.onBackPressed()
        awaitText(str(R.string.sure_exit_game))
        Thread.sleep(500) // time for an end sent on Back to reach the server
        compose.onNodeWithText(str(R.string.cancel)).performClick()
        assertNull(endedDrive())
        game.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText(str(R.string.sure)).performClick()
        await { endedDrive() != null }
        assertEquals(2, endedDrive()!!.actionStatus)
        // Time up: the paid seconds run out (wall clock) and the game ends with 10.
        server.maxDriveSeconds = 1
        enter("CAR002")
        await(5_000) { looper().idleFor(Duration.ofSeconds(1)); endedDrive()?.deviceId == 1002L }
        assertEquals(10, endedDrive()!!.actionStatus)
        // The pre-start countdown reaching 0 ends the game with 2.
        server.maxDriveSeconds = 600
        server.bufferSeconds = 2
        enter("CAR003")
        awaitText(str(R.string.game_loading, 2).substringBefore("2"))
        compose.mainClock.advanceTimeBy(3_000)
        await { endedDrive()?.deviceId == 1003L }
        assertEquals(2, endedDrive()!!.actionStatus)
    }
}
