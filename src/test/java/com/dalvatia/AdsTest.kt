package com.dalvatia

import android.os.Bundle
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

/** The ad formats through AdvertManager's public calls, against the ad SDK stand-in. */
class AdsTest : AppTest() {

    /** Records what the app's callback receives, in order. */
    private class Events<B, O> : RewardAdvertCallback<B, O>, FeedAdvertCallback<O>, SplashAdvertCallback<O> {
        val log = mutableListOf<String>()
        val views = mutableListOf<View>()
        var reward: B? = null
        override fun onSucceed(b: B?) { reward = b; log += "succeed" }
        override fun onSuccess(views: List<View>) { this.views += views; log += "views ${views.size}" }
        override fun onSuccess(view: View) { views += view; log += "view" }
        override fun onShow(ad: O) { log += "show" }
        override fun onClick() { log += "click" }
        override fun onClose() { log += "close" }
        override fun onAdLoadFinish() { log += "loaded" }
        override fun onError(code: Int, msg: String?) { log += "error $code" }
    }

    private val host by lazy { launch(EnrollSuccessActivity::class.java) }

    /** Puts the view on screen (its ad reports the show) and taps it. */
    private fun showAndTap(view: View) {
        host.addContentView(view, ViewGroup.LayoutParams(100, 100))
        view.performClick()
    }

    @Test
    fun bannerViewsArriveRenderedAndReportShowAndClick() {
        val ev = Events<Unit, TTNativeExpressAd>()
        AdvertManager.getBannerAdvertViews(host, ev, "banner-slot", 2)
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
        assertEquals("feed-slot", (view.getChildAt(0) as TextView).text)
        showAndTap(view)
        assertEquals(listOf("views 1", "show", "click"), ev.log)
    }

    @Test
    fun splashViewArrivesAndReportsShowThenClose() {
        val ev = Events<Unit, CSJSplashAd>()
        AdvertManager.getSplashView(host, ev, "splash-slot")
        await { ev.log.isNotEmpty() }
        host.addContentView(ev.views[0], ViewGroup.LayoutParams(100, 100))
        await { "close" in ev.log }
        assertEquals(listOf("view", "show", "close"), ev.log)
    }

    @Test
    fun fullScreenVideoIsShownOnceLoadedAndReportsTheWatch() {
        val ev = Events<View, TTFullScreenVideoAd>()
        AdvertManager.showFullVideoViewCodeId(host, ev, "full-slot")
        await { "close" in ev.log }
        assertEquals(listOf("loaded", "show", "succeed", "close"), ev.log)
    }

    @Test
    fun rewardVideoFallsBackToTheNextSlotWhenTheFirstFailsAndIsShown() {
        val ev = Events<Bundle, TTRewardVideoAd>()
        AdvertManager.showRewardAdvertExtra(host, hashMapOf("code_id" to "", "user_id" to "u1"), ev)
        await { "close" in ev.log }
        assertEquals(listOf("loaded", "show", "succeed", "close"), ev.log)
        assertNotNull(ev.reward!!.getString("transId"))
    }
}
