/*
 * Checks MainActivity's bottom tabs, its floating service button, the H5 pages in the web views
 * and the JavaScript bridge they expose, all against AppTest's server. openMain places a known
 * service link in the remote config, signs in and waits until the user, that link and the Home
 * fragment are all in place. Tab lists each tab's view ids, icons and fragment class, and shown
 * and tabFragments find the visible fragment among them. openPage starts WebActivity over the main
 * screen and returns the WebJsCallback found on its WebView, which the bridge tests then call
 * directly.
 */
package com.dalvatia

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText as hasTextNode
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import com.dalvatia.common.AppData
import com.dalvatia.common.WebJsCallback
import com.dalvatia.model.User
import com.dalvatia.ui.home.HomeFragment
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.ui.mine.MineFragment
import com.dalvatia.ui.web.ContactFragment
import com.dalvatia.ui.web.RankingFragment
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.net.Http
import com.dalvatia.util.SPUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ConfigRec

class MainTabsTest : AppTest() {

    /**
     * nav, text and icon are view ids in the bottom bar, on and off are the selected and
     * unselected icon drawables, and cls is the fragment that the tab shows.
     */
    private class Tab(val nav: Int, val text: Int, val icon: Int, val on: Int, val off: Int, val cls: Class<out Fragment>)

    /**
     * The tests refer to tabs by index: 0 Home, 1 Contact, 2 Ranking, 3 Mine.
     */
    private val tabs = listOf(
        Tab(R.id.nav_home, R.id.text_home, R.id.icon_home, R.drawable.home_selected, R.drawable.home_unselected, HomeFragment::class.java),
        Tab(R.id.nav_contact, R.id.text_contact, R.id.icon_club, R.drawable.club_selected, R.drawable.club_unselected, ContactFragment::class.java),
        Tab(R.id.nav_ranking, R.id.text_ranking, R.id.icon_ranking, R.drawable.ranking_selected, R.drawable.ranking_unselected, RankingFragment::class.java),
        Tab(R.id.nav_mine, R.id.text_mine, R.id.icon_mine, R.drawable.profile_selected, R.drawable.profile_unselected, MineFragment::class.java),
    )

    /**
     * The service link placed in the remote config. Taps on service entries must open exactly this
     * URL.
     */
    private val service = "https://service.example/tabs"

    /** Signs in (language zh_CN) and opens the main tabs once user info and remote config have arrived. */
    private fun openMain(): MainActivity {
        // Any existing wx_service row is removed first, so the config holds one row and
        // AppData.whatsappUrl resolves to service.
        synchronized(server) { server.appConfig.removeIf { it.parent == "wx_service" }; server.appConfig += ConfigRec("9", "wx_service", "", service) }
        SPUtil.putString("keyLocaleLanguage", "zh_CN")
        // Resetting the user means the memberId check below can pass only after a fresh fetch.
        AppData.user = User()
        signIn()
        val main = launch(MainActivity::class.java)
        // All three conditions must hold together: the user has loaded, the config has loaded and
        // the Home fragment is the visible one.
        await { AppData.user.memberId == "100001" && AppData.whatsappUrl.value == service && shown(main) is HomeFragment }
        return main
    }

    /**
     * Only fragments of the four tab classes count. Any other fragment in the manager is ignored.
     */
    private fun tabFragments(main: MainActivity) = main.supportFragmentManager.fragments.filter { f -> tabs.any { it.cls == f.javaClass } }

    /**
     * singleOrNull gives null when no tab fragment is visible or when more than one is, so a check
     * such as "is HomeFragment" also proves that only one tab shows.
     */
    private fun shown(main: MainActivity) = tabFragments(main).singleOrNull { !it.isHidden }

    /**
     * Collects every WebView under root, depth first.
     */
    private fun webViews(root: View): List<WebView> = when (root) {
        is WebView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { webViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A WebView is matched by a substring of the URL it last loaded.
     */
    private fun webViewShowing(activity: Activity, page: String): WebView? =
        webViews(activity.window.decorView).find { shadowOf(it).lastLoadedUrl?.contains(page) == true }

    /** Opens an H5 page in WebActivity over [main] and returns its JS bridge. */
    private fun openPage(main: MainActivity): Pair<Activity, WebJsCallback> {
        WebActivity.start(main, "http://web.example/demo/#/pages/list/more")
        val web = followStartedActivity()
        lateinit var view: WebView
        await { webViewShowing(web, "pages/list/more")?.also { view = it } != null }
        // The bridge is the object the page registered under the name "android".
        return web to shadowOf(view).getJavascriptInterface("android") as WebJsCallback
    }

    private fun touch(view: View, action: Int, rawY: Float) {
        val now = SystemClock.uptimeMillis()
        // Both x and y are given to obtain, with y set to rawY. The x of 10 is the same for every
        // event, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, rawY, 0))
    }

    @Test
    fun aRequestWhoseCallerIsCancelledReportsNoError() {
        var error: Int? = null
        var completed = false
        // The request block suspends until it is cancelled, so the only way out is the
        // cancellation below.
        val call = GlobalScope.launch {
            Http.launchRequest<String>(app, { awaitCancellation() }, onError = { code, _ -> error = code }, onComplete = { completed = true })
        }
        // The sleep gives the coroutine time to enter the request before it is cancelled.
        Thread.sleep(200)
        runBlocking { call.cancelAndJoin() }
        // Cancellation must not reach onError, but onComplete still runs.
        assertEquals(null, error)
        assertTrue(completed)
    }

    @Test
    fun aRecreatedMainScreenMakesItsTabsAfreshWithOnlyHomeShown() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        await { shown(controller.get()) is HomeFragment }
        controller.get().findViewById<View>(R.id.nav_mine).performClick()
        await { shown(controller.get()) is MineFragment }
        // recreate rebuilds the activity, which must not bring back the Mine tab that was
        // selected.
        controller.recreate()
        await { shown(controller.get()) is HomeFragment }
        // Only Home exists after recreation: the other tab fragments are not restored.
        assertEquals(1, tabFragments(controller.get()).size)
        controller.pause().stop().destroy()
    }

    @Test
    fun tabsAreMadeOnceThenShownOrHiddenWithTheSelectedOneHighlighted() {
        val main = openMain()
        val made = HashMap<Class<*>, Fragment>()
        // The order 1, 2, 3, 0, 1 visits every tab and then returns to Contact, so that second
        // visit must reuse the Contact fragment.
        for (i in listOf(1, 2, 3, 0, 1)) {
            main.findViewById<View>(tabs[i].nav).performClick()
            await { shown(main)?.javaClass == tabs[i].cls }
            // getOrPut records the first instance seen for each class. Any later instance of that
            // class must be the same object.
            tabFragments(main).forEach { assertSame(made.getOrPut(it.javaClass) { it }, it) }
            tabs.forEachIndexed { j, t ->
                val color = main.getColor(if (i == j) R.color.color_2B90F6 else R.color.color_CCCCCC)
                assertEquals(color, main.findViewById<TextView>(t.text).currentTextColor)
                val icon = main.findViewById<ImageView>(t.icon).drawable
                assertEquals(if (i == j) t.on else t.off, shadowOf(icon).createdFromResId)
            }
            // The floating service button shows only on Ranking and Mine, the tabs at index 2 and
            // above.
            assertEquals(if (i >= 2) View.VISIBLE else View.GONE, main.findViewById<View>(R.id.iv_float_service).visibility)
        }
        // After every tab has been visited, exactly four tab fragments exist.
        assertEquals(4, tabFragments(main).size)
    }

    @Test
    fun theFloatingServiceButtonDragsWithinItsBoundsAndATapOpensTheServiceLink() {
        val main = openMain()
        main.findViewById<View>(R.id.nav_mine).performClick()
        val button = main.findViewById<View>(R.id.iv_float_service)
        val root = main.findViewById<View>(R.id.root_view)
        // The test waits for layout, so that top and height hold real values.
        await { button.isShown && button.height > 0 }
        val top = button.top
        val middle = root.height / 2f
        touch(button, MotionEvent.ACTION_DOWN, middle)
        touch(button, MotionEvent.ACTION_MOVE, middle + 40)
        // After moving 40 px down from the down point, the button's top follows by the same 40.
        assertEquals(top + 40, button.top)
        touch(button, MotionEvent.ACTION_MOVE, middle + 20)
        // Moving back to 20 px below the down point leaves the top 20 px below where it started.
        assertEquals(top + 20, button.top)
        // Moves within 1.5 button heights of the top or of the bottom do not move it.
        touch(button, MotionEvent.ACTION_MOVE, button.height * 1.5f)
        touch(button, MotionEvent.ACTION_MOVE, button.height.toFloat())
        touch(button, MotionEvent.ACTION_MOVE, root.height - button.height.toFloat())
        assertEquals(top + 20, button.top)
        // The activities started so far are cleared, so the next check sees only what this release
        // starts.
        shadowOf(app).clearNextStartedActivities()
        touch(button, MotionEvent.ACTION_UP, root.height - button.height.toFloat())
        // Releasing far from the down point ends a drag, and nothing opens.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        touch(button, MotionEvent.ACTION_DOWN, middle)
        // A release 2 px from the down point counts as a tap and opens the service link.
        touch(button, MotionEvent.ACTION_UP, middle + 2)
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals(service, chat.data.toString())
    }

    @Test
    fun contactAndRankingShowTheirPagesWithTheSessionInTheUrlAndTheBridge() {
        val main = openMain()
        val token = SPUtil.getString("loginToken", "")
        for ((nav, page) in listOf(R.id.nav_contact to "pages/list/contact", R.id.nav_ranking to "pages/list/ranking")) {
            main.findViewById<View>(nav).performClick()
            lateinit var web: WebView
            await { webViewShowing(main, page)?.also { web = it } != null }
            // The page URL carries the session token, uid 100001 and the language as query
            // parameters.
            assertEquals("http://web-test.example/demo/#/$page?token=$token&uid=100001&language=zh_CN", shadowOf(web).lastLoadedUrl)
            assertTrue(web.settings.javaScriptEnabled)
            // Each tab page has JavaScript enabled and the bridge registered as "android".
            assertTrue(shadowOf(web).getJavascriptInterface("android") is WebJsCallback)
        }
    }

    @Test
    fun webActivityShowsTheLoginAgreementInPortraitAndOtherPagesFullScreen() {
        SPUtil.putString("keyLocaleLanguage", "zh_CN")
        SPUtil.putBoolean("isFirst", false)
        AppData.user = User()
        val login = launch(LoginActivity::class.java)
        awaitText(str(R.string.agree_terms_text))
        // Taps the first clickable child of the agreement text, which opens the agreement page.
        compose.onAllNodes(hasClickAction() and hasParent(hasTextNode(str(R.string.agree_terms_text), substring = true)))[0].performClick()
        val agreement = followStartedActivity()
        assertEquals(WebActivity::class.java, agreement.javaClass)
        lateinit var page: WebView
        await { webViewShowing(agreement, "pages/text/agreement")?.also { page = it } != null }
        // When signed out, the token and uid parameters are empty.
        assertEquals("http://h5-test.example/demo/#/pages/text/agreement?token=&uid=&language=zh_CN", shadowOf(page).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, agreement.requestedOrientation)
        // isPortrait false with isFullScreen true asks for landscape with the fullscreen system UI
        // flag set.
        WebActivity.start(login, "http://web.example/demo/#/pages/list/more", isPortrait = false, isFullScreen = true)
        val full = followStartedActivity()
        await { webViewShowing(full, "pages/list/more") != null }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.requestedOrientation)
        assertNotEquals(0, full.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    @Test
    fun theBridgeGivesTheSessionShowsToastsAndOpensTheServiceAndLiveRooms() {
        val main = openMain()
        val (_, bridge) = openPage(main)
        assertEquals("100001", bridge.getUid())
        assertEquals(SPUtil.getString("loginToken", ""), bridge.getToken())
        // The bridge's getters report the signed-in session: uid, stored token and language.
        assertEquals("zh_CN", bridge.getLanguage())
        bridge.toast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        shadowOf(app).clearNextStartedActivities()
        // contactService starts its intent at once, so it is read without waiting.
        bridge.contactService()
        assertEquals(service, shadowOf(app).nextStartedActivity.data.toString())
        // openLiveRoom fetches the place first, so its intent arrives later and is polled for.
        bridge.openLiveRoom("1")
        await { shadowOf(app).peekNextStartedActivity() != null }
        val live = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, live.action)
        // Opens the anchor link of the place whose id is 1.
        assertEquals(server.places.first { it.id == 1 }.anchorLink, live.data.toString())
        // With the server out of reach the bridge says so.
        Http.setBaseUrl("http://127.0.0.1:1")
        bridge.openLiveRoom("1")
        // This toast carries its text only in its own view, so the message view is read.
        await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == str(R.string.network_error) }
    }

    @Test
    fun theBridgeSwitchesTabsGoesBackAndLogsOut() {
        val main = openMain()
        val (page, bridge) = openPage(main)
        bridge.goRanking()
        // A tab command from WebActivity finishes that page and switches the tab on the main
        // screen.
        assertTrue(page.isFinishing)
        await { shown(main) is RankingFragment }
        bridge.goContact()
        await { shown(main) is ContactFragment }
        // From a tab's own page the bridge only switches the tab; the main screen stays.
        lateinit var contact: WebView
        await { webViewShowing(main, "pages/list/contact")?.also { contact = it } != null }
        (shadowOf(contact).getJavascriptInterface("android") as WebJsCallback).goMine()
        await { shown(main) is MineFragment }
        assertFalse(main.isFinishing)
        bridge.goHome()
        await { shown(main) is HomeFragment }
        val (other, otherBridge) = openPage(main)
        // goBack finishes the page that it was called from.
        otherBridge.goBack()
        await { other.isFinishing }
        otherBridge.logout()
        // logout clears the stored token and starts LoginActivity.
        assertEquals("", SPUtil.getString("loginToken", ""))
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
