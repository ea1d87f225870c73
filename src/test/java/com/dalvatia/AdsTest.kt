/*
 * Each test calls one AdvertManager entry point with an Events recorder as the callback, then
 * drives the main looper through await until the expected callbacks arrive, and compares the whole
 * log in order. Views that need a window are added to an EnrollSuccessActivity that is launched
 * once per test, then tapped. The slot ids carry the case each test expects, such as a failing
 * last render, a skip or no fill. Tests that change the service slot ids put the defaults back in
 * finally.
 */
package com.dalvatia

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalvatia.advert.AdvertManager
import com.dalvatia.advert.callback.FeedAdvertCallback
import com.dalvatia.advert.callback.RewardAdvertCallback
import com.dalvatia.advert.callback.SplashAdvertCallback
import com.dalvatia.ui.enroll.EnrollSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The ad formats through AdvertManager's public calls, against the ad SDK stand-in. */
class AdsTest : AppTest() {

    /** Records what the app's callback receives, in order. */
    private class Events<B, O> : RewardAdvertCallback<B, O>, FeedAdvertCallback<O>, SplashAdvertCallback<O> {
        /**
         * Because each assertion compares the whole list, an extra or repeated callback fails the
         * test.
         */
        val log = mutableListOf<String>()
        /**
         * This list takes views from both the list and the single-view success callbacks.
         */
        val views = mutableListOf<View>()
        /**
         * The reward payload from onSucceed, which stays null if it never arrives.
         */
        var reward: B? = null
        override fun onSucceed(b: B?) { reward = b; log += "succeed" }
        /**
         * The count is logged, so two banners give "views 2".
         */
        override fun onSuccess(views: List<View>) { this.views += views; log += "views ${views.size}" }
        override fun onSuccess(view: View) { views += view; log += "view" }
        override fun onShow(ad: O) { log += "show" }
        override fun onClick() { log += "click" }
        override fun onClose() { log += "close" }
        override fun onAdLoadFinish() { log += "loaded" }
        override fun onError(code: Int, msg: String?) { log += "error $code" }
    }

    /**
     * It is created on first use inside a test, after AppTest's setup has started the server, and
     * launch registers its controller for teardown.
     */
    private val host by lazy { launch(EnrollSuccessActivity::class.java) }

    /** Puts the view on screen (its ad reports the show) and taps it. */
    private fun showAndTap(view: View) {
        host.addContentView(view, ViewGroup.LayoutParams(100, 100))
        view.performClick()
    }

    @Test
    fun bannerViewsArriveRenderedAndReportShowAndClick() {
        val ev = Events<Unit, TTNativeExpressAd>()
        // Two banners are asked for, and the log expects both in a single onSuccess call.
        AdvertManager.getBannerAdvertViews(host, ev, "banner-slot", 2)
        // Waiting for the first callback is enough, because the views arrive together and views[0]
        // is then present.
        await { ev.log.isNotEmpty() }
        showAndTap(ev.views[0])
        assertEquals(listOf("views 2", "show", "click"), ev.log)
    }

    @Test
    fun drawAdViewsArriveRenderedAndReportShowAndClick() {
        val ev = Events<Unit, TTNativeAd>()
        AdvertManager.getDrawAdvertViews(host, ev, "draw-slot")
        await { ev.log.isNotEmpty() }
        showAndTap(ev.views[0])
        assertEquals(listOf("views 1", "show", "click"), ev.log)
    }

    @Test
    fun selfDrawnFeedAdShowsItsTitleAndReportsShowAndClick() {
        val ev = Events<Unit, TTNativeAd>()
        AdvertManager.getFeedAdvertViews(host, ev, "feed-slot", adWidth = 0)
        await { ev.log.isNotEmpty() }
        val view = ev.views[0] as ViewGroup
        // The title shown equals the slot id, which ties the view to this request.
        assertEquals("feed-slot", (view.getChildAt(0) as TextView).text)
        showAndTap(view)
        assertEquals(listOf("views 1", "show", "click"), ev.log)
    }

    @Test
    fun splashViewArrivesAndReportsShowThenClose() {
        val ev = Events<Unit, CSJSplashAd>()
        AdvertManager.getSplashView(host, ev, "splash-slot")
        await { ev.log.isNotEmpty() }
        // There is no tap here, so close must follow show without any user input.
        host.addContentView(ev.views[0], ViewGroup.LayoutParams(100, 100))
        await { "close" in ev.log }
        assertEquals(listOf("view", "show", "close"), ev.log)
    }

    @Test
    fun fullScreenVideoIsShownOnceLoadedAndReportsTheWatch() {
        val ev = Events<View, TTFullScreenVideoAd>()
        // AdvertManager shows the full video itself, so no view is attached, and a full watch logs
        // succeed before close.
        AdvertManager.showFullVideoViewCodeId(host, ev, "full-slot")
        await { "close" in ev.log }
        assertEquals(listOf("loaded", "show", "succeed", "close"), ev.log)
    }

    @Test
    fun rewardVideoFallsBackToTheNextSlotWhenTheFirstFailsAndIsShown() {
        val ev = Events<Bundle, TTRewardVideoAd>()
        // The empty code_id makes the first slot fail. The log still holds a single loaded and
        // show, so the failed attempt sends no error to the callback.
        AdvertManager.showRewardAdvertExtra(host, hashMapOf("code_id" to "", "user_id" to "u1"), ev)
        await { "close" in ev.log }
        assertEquals(listOf("loaded", "show", "succeed", "close"), ev.log)
        // The transId arrives in the Bundle passed to onSucceed.
        assertNotNull(ev.reward!!.getString("transId"))
    }

    @Test
    fun listAdsDeliverTheRenderedViewsWhenTheLastRenderFails() {
        val banner = Events<Unit, TTNativeExpressAd>()
        val draw = Events<Unit, TTNativeAd>()
        val feed = Events<Unit, TTNativeAd>()
        // The three list requests each ask for two ads whose last render fails.
        AdvertManager.getBannerAdvertViews(host, banner, "banner-last-render-fails", 2)
        AdvertManager.getDrawAdvertViews(host, draw, "draw-last-render-fails", adCount = 2)
        AdvertManager.getFeedAdvertViews(host, feed, "feed-last-render-fails", adCount = 2)
        await { listOf(banner, draw, feed).all { it.log.isNotEmpty() } }
        // Each recorder must get error 107 first and then the one rendered view, so a partial
        // failure still delivers what did render.
        listOf(banner, draw, feed).forEach { assertEquals(listOf("error 107", "views 1"), it.log) }
    }

    @Test
    fun skippedVideosCloseOnceAndALocallyVerifiedRewardKeepsItsTransId() {
        val full = Events<View, TTFullScreenVideoAd>()
        val reward = Events<Bundle, TTRewardVideoAd>()
        val local = Events<Bundle, TTRewardVideoAd>()
        AdvertManager.showFullVideoViewCodeId(host, full, "full-skipped")
        AdvertManager.showRewardAdvertCodeId(host, reward, "reward-skipped")
        // Same reward slot as before, but with the local check: the transId must still reach the
        // reward Bundle.
        AdvertManager.showRewardAdvertCodeId(host, local, "reward-slot", localRewardVerify = true)
        await { listOf(full, reward, local).all { "close" in it.log } }
        // A skipped video logs no succeed, and closes only once.
        assertEquals(listOf("loaded", "show", "close"), full.log)
        assertEquals(listOf("loaded", "show", "close"), reward.log)
        assertNotNull(local.reward?.getString("transId"))
    }

    @Test
    fun rewardVideoForAnUnlistedSlotReportsTheErrorOnceEverySlotHadNoFill() {
        // The keys and their default ids are saved so that finally can put the defaults back.
        val keys = AdvertManager.run { listOf(CSJ_REWARD_CODE_KEY, GDT_REWARD_CODE_KEY, BQT_REWARD_CODE_KEY, KS_REWARD_CODE_KEY) }
        val ids = AdvertManager.run { listOf(CSJ_REWARD_CODE_ID, GDT_REWARD_CODE_ID, BQT_REWARD_CODE_ID, KS_REWARD_CODE_ID) }
        // Each service slot is pointed at a no-fill id, so every fallback runs out.
        keys.forEachIndexed { i, key -> AdvertManager.addServiceCodeId(app, key, "slot$i-no-fill") }
        try {
            val ev = Events<Bundle, TTRewardVideoAd>()
            AdvertManager.showRewardAdvertCodeId(host, ev, "own-no-fill")
            // Each failed request posts the next one, so the looper runs a bounded number of tasks.
            repeat(100) { shadowOf(Looper.getMainLooper()).runOneTask() }
            // Exactly one error reaches the callback, after the last slot, with nothing before it.
            assertEquals(listOf("error 20001"), ev.log)
        } finally {
            // This runs even when the assertion fails, so later tests get the default ids.
            keys.zip(ids).forEach { (key, id) -> AdvertManager.addServiceCodeId(app, key, id) }
        }
    }
}
