package com.dalvatia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import com.dalvatia.bean.PlaceBean
import com.dalvatia.common.AppData
import com.dalvatia.model.GameInfo
import com.dalvatia.net.Http
import com.dalvatia.ui.balance.BalanceRechargeActivity
import com.dalvatia.ui.free.FreeFieldActivity
import com.dalvatia.ui.game.GameActivity
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.viewModel.free.FreeFieldViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.DriveRec
import standin.RechargeRec
import java.time.Duration

/** A tall screen, so that the device list shows every card of the place. */
@Config(qualifiers = "h1200dp")
class FreeFieldTest : AppTest() {

    /** Lets the app's short delays (Handler/coroutine delays on the main looper) run out. */
    private fun passTime(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun device(id: Long) = server.devices.first { it.deviceId == id }

    /** Signs in with the given balance (here and at the server) and opens place 1 ("zy"). */
    private fun openField(number: String = "13800000000", balance: Double = 50.0): Activity {
        signIn(number)
        val user = server.users.getValue(number)
        // Sets the balance the server checks when a drive is ordered.
        synchronized(server) { user.balance = balance }
        // Keeps the app's cached user in line with the server, so the screen starts from the same
        // balance.
        AppData.user = AppData.user.copy(memberId = user.memberId, balance = balance)
        val intent = Intent(app, FreeFieldActivity::class.java).putExtra("placeBean", PlaceBean(id = 1, code = "zy"))
        // Waits up to 30 s for the third device card, which shows that the device list has loaded.
        return launch(FreeFieldActivity::class.java, intent).also { awaitText("Rally Car 3", 30_000) }
    }

    /**
     * Ids follow the list size: on an empty list the first seeded drive gets id 1, the second id
     * 2. The number is "ZY" plus the device id, e.g. "ZY1002". Setting the device's driveId marks
     * the device as in use by that member.
     */
    private fun seedDrive(memberId: String, deviceId: Long): DriveRec = synchronized(server) {
        DriveRec(server.drives.size + 1, "ZY$deviceId", memberId, deviceId, "zy", System.currentTimeMillis(), 600).also {
            server.drives += it
            device(deviceId).driveId = it.id
        }
    }

    /**
     * Polls until some activity start is recorded. Because nextStartedActivity removes it, each
     * call returns a different intent.
     */
    private fun startedActivity(): Intent {
        var intent: Intent? = null
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Checks the target class before reading the extra, so a wrong screen fails here with a clear
     * assertion.
     */
    private fun gameInfoOf(intent: Intent): GameInfo {
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("gameInfo") as GameInfo
    }

    /** ToastUtils shows its text in a custom toast view. */
    private fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun devicesCountersDriversAndOverButtonShow() {
        // Member 100001 is the signed-in user and 100002 someone else. Two of the three devices
        // are taken, which leaves one idle.
        seedDrive("100001", 1002)
        seedDrive("100002", 1003)
        openField()
        awaitText("user_100002")
        // total 3, idle 1, queued 0
        listOf("3", "1", "0").forEach { assertTrue(compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()) }
        assertTrue(hasText("Idle") && hasText("Driving") && hasText("In use") && hasText("Driver0000"))
        // Only the signed-in user's own drive gets an Over button, so exactly one shows.
        assertEquals(1, compose.onAllNodesWithText(str(R.string.over)).fetchSemanticsNodes().size)
    }

    @Test
    fun freeDeviceStartsAPaidDrive() {
        val field = openField()
        compose.onNodeWithText("Rally Car 1").performClick()
        compose.onNodeWithText(str(R.string.acknowledge_and_drive)).performClick()
        passTime()
        val info = gameInfoOf(startedActivity())
        assertEquals("CAR001", info.number)
        // The server must have bound the new drive to device 1001 with the same id the game
        // received.
        assertEquals(info.id, device(1001).driveId)
        assertTrue(field.isFinishing)
    }

    @Test
    fun anExpiredLoginWhileStartingOpensLoginAndDropsTheLoadingDialog() {
        val field = openField() as ComponentActivity
        // Dropping every token makes the server reject the session while the drive is being
        // started.
        synchronized(server) { server.tokens.clear() }
        compose.onNodeWithText("Rally Car 1").performClick()
        compose.onNodeWithText(str(R.string.acknowledge_and_drive)).performClick()
        passTime()
        assertEquals(LoginActivity::class.java.name, startedActivity().component!!.className)
        // ViewModelProvider with the same owner returns the activity's own view model, so this
        // reads the flag the screen used.
        assertFalse(ViewModelProvider(field)[FreeFieldViewModel::class.java].showLoadDialog.value)
    }

    @Test
    fun aRefreshThatCannotReachTheServerSaysSo() {
        openField()
        // Nothing listens on loopback port 1, so the refresh's request fails to connect.
        Http.setBaseUrl("http://127.0.0.1:1")
        // A swipe down on the scrollable list triggers the refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        await { latestToast() == str(R.string.network_error) }
    }

    @Test
    fun deviceWithVurlOpensTheWebPage() {
        synchronized(server) { device(1001).vurl = "https://h5.example/drive" }
        openField()
        compose.onNodeWithText("Rally Car 1").performClick()
        compose.onNodeWithText(str(R.string.acknowledge_and_drive)).performClick()
        passTime()
        val intent = startedActivity()
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        // The web address is the device's vurl with a query string added.
        assertTrue(intent.getStringExtra("extra_url")!!.startsWith("https://h5.example/drive?"))
    }

    @Test
    fun refusedForZeroBalanceAtTheServerOpensTheZeroBalanceDialog() {
        openField()
        // Only the server sees zero, while the app still holds 50. The refusal must therefore come
        // back from the order request.
        synchronized(server) { server.users.getValue("13800000000").balance = 0.0 }
        compose.onNodeWithText("Rally Car 1").performClick()
        compose.onNodeWithText(str(R.string.acknowledge_and_drive)).performClick()
        passTime()
        awaitText(str(R.string.balance_deficiency))
        // The refused order leaves the device free and starts no screen.
        assertNull(device(1001).driveId)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun zeroBalanceRechargesThenStarts() {
        // Zero on both sides, so tapping the device brings up the zero-balance dialog before any
        // drive is ordered.
        openField("player@example.com", balance = 0.0)
        compose.onNodeWithText("Rally Car 1").performClick()
        awaitText(str(R.string.balance_deficiency))
        compose.onNodeWithText(str(R.string.go_deposit)).performClick()
        val recharge = startedActivity()
        assertEquals(BalanceRechargeActivity::class.java.name, recharge.component!!.className)
        // The recharge is paid (as the payment provider would report), then the recharge screen hands it back.
        synchronized(server) {
            // A recharge record for member 100002 under order number PAY1.
            server.recharges["PAY1"] = RechargeRec(1, "PAY1", "100002", "alipay", "r10", "10 credits", 10.0, 10.0,
                "CNY", 10.0, 10, 10, System.currentTimeMillis())
        }
        server.markPaid("PAY1")
        val rechargeScreen = launch(BalanceRechargeActivity::class.java, recharge)
        // Calls the static result callback with the recharge screen and the paid order number, as
        // the recharge screen would when it is done.
        BalanceRechargeActivity.result!!.invoke(rechargeScreen, "PAY1")
        passTime()
        val info = gameInfoOf(startedActivity())
        // The drive order created after the recharge must carry PAY1 as its payment reference.
        assertEquals("PAY1", server.driveOrders.getValue(info.orderNo).outTradeNo)
        assertTrue(rechargeScreen.isFinishing)
    }

    @Test
    fun myRunningDeviceResumesTheDrive() {
        val drive = seedDrive("100001", 1001)
        val field = openField()
        compose.onNodeWithText("Rally Car 1").performClick()
        // Tapping a device the user already drives reopens that drive directly, without the
        // acknowledge step.
        assertEquals(drive.id, gameInfoOf(startedActivity()).id)
        assertTrue(field.isFinishing)
    }

    @Test
    fun overEndsMyDriveAndFreesTheDevice() {
        val drive = seedDrive("100001", 1001)
        openField()
        compose.onNodeWithText(str(R.string.over)).performClick()
        await { !hasText(str(R.string.over)) && !hasText("Driving") }
        // Over ends the drive with action status 2, clears the device's driveId and stamps the end
        // time.
        assertEquals(2, drive.actionStatus)
        assertNull(device(1001).driveId)
        assertTrue(drive.endedAt != 0L)
    }

    @Test
    fun someoneElsesDeviceShowsTheSnoozingToast() {
        // A drive by another member makes the device unavailable, so tapping it only toasts.
        seedDrive("100002", 1001)
        openField()
        compose.onNodeWithText("Rally Car 1").performClick()
        await { latestToast() == str(R.string.device_snoozing) }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
