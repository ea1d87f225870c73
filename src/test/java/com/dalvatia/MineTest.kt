/*
 * Covers the Mine tab and the screens it leads to: the profile card, the ad task and its reward,
 * the settings page, EventBus and the enrolment page. openMine signs in, clears whatsappUrl and
 * opens MainActivity. It selects Mine only once the user and a fresh app config have loaded, then
 * waits for the nickname. The tests change server fields under its lock and either pull to refresh
 * or reopen the screen to see the effect. Ad slot ids travel from the server into the
 * AdvertManager preferences, and AdvertManager.init reads them back. tapStarts clears the started
 * activities before each tap, so that each check sees only the intent its own tap started.
 */
package com.dalvatia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText as withText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import com.dalvatia.advert.AdvertManager
import com.dalvatia.common.AppData
import com.dalvatia.net.WebUrl
import com.dalvatia.ui.balance.MyBalanceActivity
import com.dalvatia.ui.enroll.EnrollSuccessActivity
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.ui.mine.MineFragment
import com.dalvatia.ui.mine.UserInfoActivity
import com.dalvatia.ui.setting.SettingActivity
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.util.EventBus
import com.dalvatia.util.SPUtil
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.mine.MineViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ConfigRec

class MineTest : AppTest() {

    /** The latest toast's text, also for ToastUtils' toasts, which carry it in their own view. */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val adPrefs get() = app.getSharedPreferences(AdvertManager.ADVERT_SP_NAME, 0)

    @After
    fun leaveAuditMode() {
        // Audit mode lives in shared AppData, so it is reset after each test to keep it from
        // reaching the next one.
        AppData.isAuditStatus.value = false
    }

    /** Signs in, opens MainActivity once the user and the app config are loaded, and selects Mine. */
    private fun openMine(number: String = "13800000000"): MainActivity {
        signIn(number)
        // Clearing the link means the await below passes only after the config has been fetched
        // again.
        AppData.whatsappUrl.value = ""
        val main = launch(MainActivity::class.java)
        await { AppData.user.memberId == server.users.getValue(number).memberId && AppData.whatsappUrl.value.isNotEmpty() }
        main.findViewById<View>(R.id.nav_mine)!!.performClick()
        awaitText(server.users.getValue(number).nickname)
        return main
    }

    /**
     * The Mine list is the scrollable node whose subtree contains the points label.
     */
    private fun mineList() = compose.onNode(hasScrollAction() and hasAnyDescendant(withText(str(R.string.points))))

    /** Clicks the text and returns the intent of the activity that the tap started. */
    private fun tapStarts(text: String): Intent {
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText(text).performClick()
        // The intent is started asynchronously, so the test peeks until it appears and then pops
        // it.
        await { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * A depth-first search of the view tree for a TextView with exactly this text. It is used for
     * the profile card, which these tests read from views rather than from Compose.
     */
    private fun View.showsText(text: String): Boolean = this is TextView && this.text == text ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).showsText(text) }

    @Test
    fun mineTabShowsProfileCardAdTaskAndGrid() {
        val main = openMine()
        assertTrue(main.window.decorView.showsText(str(R.string.drive_level_1)))
        // The profile card shows the values 100 and 50 and the driving-age label.
        assertTrue(hasText("100") && hasText("50") && hasText(str(R.string.driving_age)))
        awaitText(str(R.string.mine_task_title))
        assertEquals(MyBalanceActivity::class.java.name, tapStarts(str(R.string.account_balance)).component!!.className)
        // The lower rows are scrolled into the composition before they are tapped.
        mineList().performScrollToNode(withText(str(R.string.contact_service)))
        assertEquals(UserInfoActivity::class.java.name, tapStarts(str(R.string.account_manage)).component!!.className)
        assertEquals(WebActivity::class.java.name, tapStarts(str(R.string.privacy_policy)).component!!.className)
        val service = tapStarts(str(R.string.contact_service))
        assertEquals(Intent.ACTION_VIEW, service.action)
        assertEquals("https://service.example/chat", service.data.toString())
    }

    @Test
    fun pullToRefreshReloadsTheProfileAndTheAdConfig() {
        val main = openMine()
        // The Kuaishou key is saved along with the ad config, so its presence shows that the
        // config has arrived.
        await { adPrefs.contains(AdvertManager.KS_REWARD_CODE_KEY) }
        assertTrue(hasText(str(R.string.mine_task_title)))
        synchronized(server) {
            server.users.getValue("13800000000").nickname = "Renamed"
            // A higher total spend moves the user from level 1 to level 2. With no daily ad
            // rewards left, the task must hide after the refresh.
            server.users.getValue("13800000000").totalUseBalance = 200.0
            server.adDailyRewards = 0
        }
        mineList().performTouchInput { swipeDown() }
        awaitText("Renamed")
        assertTrue(main.window.decorView.showsText(str(R.string.drive_level_2)))
        await { !hasText(str(R.string.mine_task_title)) }
    }

    @Test
    fun adTaskIsLeftOutOutsideChinaAndInAuditMode() {
        openMine("player@example.com")
        assertFalse(hasText(str(R.string.mine_task_title)))
        // Replacing the first config row with is_audit set to "1" turns audit mode on when the
        // config next loads.
        synchronized(server) { server.appConfig[0] = ConfigRec("1", "is_audit", "audit", "1") }
        // openMine runs again, signing in and launching a new MainActivity that loads the changed
        // config.
        openMine()
        assertTrue(AppData.isAuditStatus.value)
        assertFalse(hasText(str(R.string.mine_task_title)))
    }

    @Test
    fun adSlotIdsFromTheServerAreAllSavedAndReadBackAtInit() {
        openMine()
        // The four slot ids are the only entries in these preferences.
        await { adPrefs.all.size == 4 }
        val ids = listOf("900000001", "900000002", "900000003", "900000004")
        // Each ad network's key maps to the slot id the server sent, in this order.
        assertEquals(mapOf("穿山甲" to ids[0], "优量汇" to ids[1], "百度" to ids[2], "快手" to ids[3]), adPrefs.all)
        // The ids are blanked first, so after init they can only have come from the saved
        // preferences.
        AdvertManager.apply { CSJ_REWARD_CODE_ID = ""; GDT_REWARD_CODE_ID = ""; BQT_REWARD_CODE_ID = ""; KS_REWARD_CODE_ID = "" }
        AdvertManager.init(app, false, "test")
        AdvertManager.apply { assertEquals(ids, listOf(CSJ_REWARD_CODE_ID, GDT_REWARD_CODE_ID, BQT_REWARD_CODE_ID, KS_REWARD_CODE_ID)) }
    }

    @Test
    fun adTaskRewardIsCreditedOnceAndTheTaskHidesWhenDone() {
        // Exactly one ad reward is left for today.
        synchronized(server) { server.adDailyRewards = 1 }
        val main = openMine()
        await { adPrefs.contains(AdvertManager.KS_REWARD_CODE_KEY) }
        compose.onNodeWithText(str(R.string.to_complete)).performClick()
        // The 0.5 reward lifts the balance from 50 to 50.5.
        await { AppData.user.balance == 50.5 }
        // single fails unless the server recorded exactly one reward transaction.
        val transId = synchronized(server) { server.adRewards.keys.single() }
        assertEquals(str(R.string.get_ad_reward, 0.5.showPrice()), latestToast())
        await { hasText("50.5") && !hasText(str(R.string.mine_task_title)) }
        val mine = main.supportFragmentManager.fragments.single { it is MineFragment }
        // Checking the same transaction again must be refused, and the server balance must stay at
        // 50.5.
        ViewModelProvider(mine)[MineViewModel::class.java].checkAdReward(main, transId)
        await { latestToast() == "This reward was already credited" }
        assertEquals(50.5, synchronized(server) { server.users.getValue("13800000000").balance }, 0.0)
    }

    @Test
    fun settingsRowsOpenTheirPagesAndLogoutOpensLogin() {
        signIn()
        launch(SettingActivity::class.java)
        awaitText(str(R.string.logout))
        for ((row, page) in listOf(R.string.user_service_agreement to WebUrl.USER_AGREEMENT_URL,
                R.string.privacy_policy_2 to WebUrl.PRIVACY_POLICY_URL, R.string.account_cancellation to WebUrl.REMOVE_ACCOUNT)) {
            val web = tapStarts(str(row))
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            // Only the part before "?" is compared, because the query parameters vary.
            assertEquals(page, web.getStringExtra("extra_url")!!.substringBefore("?"))
        }
        assertEquals(LoginActivity::class.java.name, tapStarts(str(R.string.logout)).component!!.className)
        // Logging out clears the stored token.
        assertEquals("", SPUtil.getString("loginToken", ""))
    }

    @Test
    fun eventBusDeliversOnlyToListenersStillSubscribed() {
        // A copy-on-write list is used because the listeners may add to it from a thread other
        // than the test's.
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        val gone: (Any) -> Unit = { heard += "gone" }
        EventBus.subscribe("CLICK_AD_EVENT", gone)
        EventBus.subscribe("CLICK_AD_EVENT") { _: Boolean -> heard += "kept" }
        // The sleeps give the subscriptions time to start collecting before the next post or
        // unsubscribe.
        Thread.sleep(200)
        EventBus.unsubscribe("CLICK_AD_EVENT", gone)
        EventBus.post("CLICK_AD_EVENT", true)
        await { heard.isNotEmpty() }
        // The extra wait leaves time for any late delivery to the removed listener to show up.
        Thread.sleep(200)
        assertEquals(listOf("kept"), heard)
        // After unsubscribeAll neither collector hears a later event.
        EventBus.unsubscribeAll("CLICK_AD_EVENT")
        EventBus.subscribe("CLICK_AD_EVENT") { _: Boolean -> heard += "new" }
        Thread.sleep(200)
        EventBus.post("CLICK_AD_EVENT", true)
        await { heard.size > 1 }
        Thread.sleep(200)
        assertEquals(listOf("kept", "new"), heard)
        // EventBus is shared, so this event's listeners are removed to keep them out of later
        // tests.
        EventBus.unsubscribeAll("CLICK_AD_EVENT")
    }

    @Test
    fun enrolmentPageReturnCloses() {
        val page = launch(EnrollSuccessActivity::class.java)
        awaitText(str(R.string.enroll_success))
        compose.onNodeWithText(str(R.string.return_text)).performClick()
        // Tapping return finishes the enrolment page.
        assertTrue(page.isFinishing)
    }
}
