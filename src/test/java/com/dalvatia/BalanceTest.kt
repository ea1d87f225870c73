/*
 * These tests drive the balance, record and recharge screens against the local ApiServer. They
 * seed records and read orders inside synchronized(server), because the server answers requests on
 * its own threads. Each test signs in and loads the user, launches screens, and then checks screen
 * text, started intents, toasts, server orders and AppData's balance. The recharge tests cover the
 * minimum amount, currency conversion, a pay page left unpaid, and a paid order that tops up the
 * balance.
 */
package com.dalvatia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dalvatia.common.AppData
import com.dalvatia.model.User
import com.dalvatia.ui.balance.BalanceRechargeActivity
import com.dalvatia.ui.balance.BalanceRecordActivity
import com.dalvatia.ui.balance.MyBalanceActivity
import com.dalvatia.ui.balance.PayUniWebActivity
import com.dalvatia.util.PayUtil
import com.dalvatia.util.showPrice
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.BalanceRec
import standin.RechargeRec

/**
 * A fixed screen size keeps the layout, and which items are on screen, the same on every run.
 */
@Config(qualifiers = "w411dp-h891dp")
class BalanceTest : AppTest() {

    /** Signs in and loads the user into AppData, as the main screen does after login. */
    private fun signInAndLoad(number: String) {
        signIn(number)
        // runBlocking waits for the user info, so AppData.user holds the seeded balance before any
        // screen launches.
        runBlocking { User.updateUserInfo(app) }
    }

    /**
     * Takes the first node with exactly this text, so a repeated label resolves to its first
     * match.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    /** The pay button, whatever amount its label shows. */
    private fun clickPay() = compose.onNode(hasText(str(R.string.recharge_now_pay, "@").substringBefore("@"), substring = true)
        and hasClickAction()).performClick()

    /** The latest toast's text, also for ToastUtils' toasts, which carry it in their own view. */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Each call removes the intent it returns, so the next call sees the next start; it fails when
     * nothing was started.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")

    @Test
    fun myBalanceShowsTheBalanceAndLeadsToRecordsAndRecharge() {
        signInAndLoad("13800000000")
        launch(MyBalanceActivity::class.java)
        // showPrice formats the balance the way the screen does: BigDecimal 50.00 with trailing
        // zeros stripped prints as "50", followed by the money unit.
        awaitText(50.0.showPrice())
        click(str(R.string.balance_record))
        nextStarted().let {
            assertEquals(BalanceRecordActivity::class.java.name, it.component!!.className)
            // recordType 0 is balance records and 1 is recharge records; the -1 default makes a
            // missing extra fail the check.
            assertEquals(0, it.getIntExtra("recordType", -1))
        }
        click(str(R.string.recharge_record))
        assertEquals(1, nextStarted().getIntExtra("recordType", -1))
        // The recharge button is found by its literal label, not by a string resource.
        click("去充值")
        assertEquals(BalanceRechargeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun balanceRecordsFollowTheChosenMonthAndRechargeRecordsAreListed() {
        val now = Calendar.getInstance()
        // One month back from now; in January this lands in the previous year, which the year step
        // below handles.
        val before = (now.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        synchronized(server) {
            // This record falls in the current month and shows by default; the 7:15 record shows
            // only after switching months.
            server.balanceRecords += BalanceRec(901, "100001", "drive", -3.5, now.timeInMillis, useTime = "00:03:30")
            server.balanceRecords += BalanceRec(902, "100001", "drive", -7.25, before.timeInMillis, useTime = "00:07:15")
            server.recharges["PAYA"] = RechargeRec(903, "PAYA", "100001", "alipay", "r10", "10 credits", 10.0, 10.0, "CNY",
                10.0, 10, 10, now.timeInMillis)
            // Status 2 with paidAt marks PAYB as paid and PAYA stays at its default, so the
            // recharge list must show both Paid and Unpaid.
            server.recharges["PAYB"] = RechargeRec(904, "PAYB", "100001", "alipay", "r30", "32 credits", 30.0, 30.0, "CNY",
                32.0, 30, 30, before.timeInMillis, status = 2, paidAt = before.timeInMillis)
        }
        signInAndLoad("13800000000")
        launch(BalanceRecordActivity::class.java, Intent(app, BalanceRecordActivity::class.java).putExtra("recordType", 0))
        // The default month is the current one, so only the current record's use time shows.
        awaitText("00:03:30")
        assertFalse(hasText("00:07:15"))
        // Opens the month picker through the chip that shows the current year and month in yyyy-MM
        // form.
        click(String.format("%tY-%<tm", now))
        if (before[Calendar.YEAR] != now[Calendar.YEAR]) {
            compose.onNodeWithText("${now[Calendar.YEAR]}年").onSiblings()[0].performClick()
        }
        // Calendar months count from 0 and the picker labels count from 1, hence the + 1.
        click("${before[Calendar.MONTH] + 1}月")
        awaitText("00:07:15")
        assertFalse(hasText("00:03:30"))
        // The chip no longer shows the current month once another month is chosen.
        assertFalse(hasText(String.format("%tY-%<tm", now)))

        launch(BalanceRecordActivity::class.java, Intent(app, BalanceRecordActivity::class.java).putExtra("recordType", 1))
        awaitText("32 credits")
        assertTrue(hasText("10 credits") && hasText("Paid") && hasText("Unpaid"))
    }

    @Test
    fun overseasRechargeConvertsTheSelectedItemChecksTheMinimumLeavesALeftPayUniPageUnpaidAndAPaidPayPalOrderTopsUp() {
        signInAndLoad("player@example.com")
        launch(MyBalanceActivity::class.java)
        click("去充值")
        val recharge = followStartedActivity()
        // 10 CNY at a rate of 7.2 is 10 / 7.2 = 1.3889, which shows as USD 1.39.
        awaitText("USD:1.39 ≈ CNY:10.0")
        assertTrue(hasText(str(R.string.today_exchange_rate, "7.2")))
        awaitText("115 credits")

        // Each pay-way change shows the selected item's rate and amount, and no other item's answer replaces it.
        click("115 credits")
        // 100 / 7.2 = 13.889, which shows as 13.89.
        awaitText("USD:13.89 ≈ CNY:100.0")
        for ((way, amount) in listOf(R.string.pay_4 to "TWD:454.55", R.string.pay_3 to "USD:13.89", R.string.pay_4 to "TWD:454.55")) {
            click(str(way))
            awaitText(str(R.string.recharge_now_pay, amount))
            // The pause lets any late reply for the previous pay way arrive before the check, so a
            // stale answer that overwrote the current one would fail it.
            Thread.sleep(500)
            compose.waitForIdle()
            assertTrue(hasText(str(R.string.recharge_now_pay, amount)) && hasText("$amount ≈ CNY:100.0"))
        }

        // A custom amount is checked after conversion: 4 TWD is 0.88 CNY, under the minimum of 1.
        compose.onNode(hasSetTextAction()).performTextInput("4")
        // Matches the TWD rate above: 4 × 100 / 454.55 = 0.88 CNY.
        awaitText("TWD:4.0 ≈ CNY:0.88")
        // More digits than an amount holds are ignored: the amount stays 4.
        compose.onNode(hasSetTextAction()).performTextInput("0000000000")
        compose.waitForIdle()
        assertTrue(hasText("TWD:4.0 ≈ CNY:0.88"))
        clickPay()
        // The minimum shows in dollar form, and the empty order list below shows that nothing was
        // sent.
        assertEquals(str(R.string.min_recharge_money, "$1"), latestToast())
        assertEquals(0, synchronized(server) { server.recharges.size })

        // The PayUni page is left with the back key: no success, the order stays unpaid.
        click("10 credits")
        // 10 CNY is one tenth of the 100 CNY that gave 454.55 TWD, so 45.45.
        awaitText(str(R.string.recharge_now_pay, "TWD:45.45"))
        clickPay()
        // The pay page starts only after the order request returns on another thread, so the test
        // waits for the intent to appear.
        await { shadowOf(app).peekNextStartedActivity() != null }
        // It is built by hand rather than through followStartedActivity, so AppTest's teardown
        // does not track it and it is destroyed below.
        val payUni = Robolectric.buildActivity(PayUniWebActivity::class.java, nextStarted()).setup()
        val order = synchronized(server) { server.recharges.values.single() }
        assertEquals("payUni", order.payType)
        val web = payUni.get().window.decorView.find(WebView::class.java)!!
        // The page's HTML carries the order's outTradeNo, which links the page to the order just
        // created.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(order.outTradeNo))
        payUni.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(payUni.get().isFinishing)
        payUni.pause().stop().destroy()
        compose.waitForIdle()
        // No success toast, and the recharge screen stays open.
        assertTrue(latestToast() != str(R.string.balance_pay_success) && !recharge.isFinishing)
        // The status is read under the lock, because the server's threads may write it.
        assertEquals(0, synchronized(server) { order.status })
        assertEquals(0.0, AppData.user.balance, 0.0)

        // PayPal: the app polls the order's pay status; once paid, the balance is refreshed and the screen closes.
        click(str(R.string.pay_3))
        awaitText(str(R.string.recharge_now_pay, "USD:1.39"))
        clickPay()
        // The second order belongs to this attempt; markPaid targets it, the last one added.
        await { synchronized(server) { server.recharges.size == 2 } }
        synchronized(server) { server.markPaid(server.recharges.values.last().outTradeNo) }
        // The longer timeout leaves room for the app's status polling to see the paid order.
        await(15_000) { recharge.isFinishing }
        assertEquals(str(R.string.balance_pay_success), latestToast())
        // The balance rises from 0 by the 10 of the chosen package.
        assertEquals(10.0, AppData.user.balance, 0.0)

        // A recreated PayUni page is no answer yet; the page left answers once.
        val answers = mutableListOf<Boolean>()
        PayUtil.pullPayUni(recharge as ComponentActivity, "<p>PayUni</p>") { answers += it }
        // recreate replaces the page instance; only the back press on the new instance may answer,
        // so exactly one false is expected.
        Robolectric.buildActivity(PayUniWebActivity::class.java, nextStarted()).setup().recreate().apply {
            get().onBackPressedDispatcher.onBackPressed()
            pause().stop().destroy()
        }
        assertEquals(listOf(false), answers)
    }

    @Test
    fun chinaRechargeChecksTheMinimumAndUnpaidAlipayAndWechatAnswersLeaveTheBalance() {
        signInAndLoad("13800000000")
        launch(MyBalanceActivity::class.java)
        click("去充值")
        val recharge = followStartedActivity()
        awaitText("10 credits")
        click(str(R.string.pay_2))
        compose.onNode(hasSetTextAction()).performTextInput("5")
        clickPay()
        // The China minimum shows in yuan, and again no order is created.
        assertEquals(str(R.string.min_recharge_money, "¥10"), latestToast())
        assertEquals(0, synchronized(server) { server.recharges.size })

        // China pay converts nothing: the button shows the chosen package's price.
        click("32 credits")
        // No conversion here: 30.0 shows as "30" plus the money unit.
        awaitText(str(R.string.recharge_now_pay, 30.0.showPrice()))
        clickPay()
        await { synchronized(server) { server.recharges.isNotEmpty() } }
        // This Alipay attempt ends in the pay error toast after the order exists.
        await { latestToast() == str(R.string.pay_error) }
        assertEquals(0, synchronized(server) { server.recharges.values.single().status })
        // Both the server and AppData keep the starting balance of 50.
        assertEquals(50.0, synchronized(server) { server.users.getValue("13800000000").balance }, 0.0)
        assertEquals(50.0, AppData.user.balance, 0.0)
        assertFalse(recharge.isFinishing)

        // WeChat can't be reached here: the same message, the order unpaid.
        ShadowToast.reset()
        click(str(R.string.pay_1))
        clickPay()
        // An order is still created before the WeChat attempt fails.
        await { synchronized(server) { server.recharges.size == 2 } }
        await { latestToast() == str(R.string.pay_error) }
        // Both orders stay unpaid.
        assertEquals(listOf(0, 0), synchronized(server) { server.recharges.values.map { it.status } })
        assertEquals(50.0, synchronized(server) { server.users.getValue("13800000000").balance }, 0.0)
        assertFalse(recharge.isFinishing)
    }

    /**
     * Searches depth first and returns the first view of cls, checking the view itself before its
     * children.
     */
    private fun <T : View> View.find(cls: Class<T>): T? =
        if (cls.isInstance(this)) cls.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(cls) } }
}
