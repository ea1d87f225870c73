/*
 * Loads a splash ad through the ad SDK and reports the outcome to a SplashAdvertCallback.
 * getSplashView builds a request from the code id and image size, then the SDK listener turns load
 * or render failures into onError. A successful render becomes onSuccess with the ad's view, and
 * later show, click and close events are forwarded to the same callback.
 */
package com.dalvatia.advert.realize

import android.util.Log
import android.view.ViewGroup
import androidx.core.app.ComponentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.callback.SplashAdvertCallback

interface SplashAdvertRealize:BaseAdvertRealize {

    fun getSplashView(
        activity: ComponentActivity,
        callback: SplashAdvertCallback<CSJSplashAd>,
        codeId: String = "",
        widthPx: Int = 1080,
        heightPx: Int = 1920,
        timeout: Int = 3500
    ) {
        // A new native ad loader is created for the given activity on each call.
        val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The 1080x1920 default is the accepted image size sent with the request, not the size the
        // caller lays the view out at.
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setImageAcceptedSize(widthPx, heightPx)
            .build()
        adNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            // Load success only logs, so the caller hears nothing until rendering succeeds or
            // fails.
            override fun onSplashLoadSuccess(ad: CSJSplashAd) {
                Log.d(logTag, "onSplashLoadSuccess-")
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                Log.d(logTag, "onSplashLoadFail-: code:${error.code} msg:${error.msg}")
                callback.onError(error.code, error.msg)
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                // This is set before onSuccess hands out the view, so events from the displayed ad
                // reach the callback; closeType is dropped.
                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
                        callback.onShow(csjSplashAd)
                    }

                    override fun onSplashAdClick(csjSplashAd: CSJSplashAd) {
                        callback.onClick()
                    }

                    override fun onSplashAdClose(csjSplashAd: CSJSplashAd, closeType: Int) {
                        callback.onClose()
                    }
                })
                val splashView = ad.splashView
                // A view can have only one parent, so detaching it first lets the caller add it to
                // its own container without addView throwing.
                if (splashView.parent != null) {
                    (splashView.parent as ViewGroup).removeView(splashView)
                }
                callback.onSuccess(splashView)

                // Cleanup of the ad's mediation manager, skipped when it is null, is handed to
                // activityOnDestroy for this activity.
                activityOnDestroy(activity) {
                    ad.mediationManager?.destroy()
                }
            }

            // Render failure uses the same onError path as load failure, so the caller can tell
            // them apart only by code and message.
            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                Log.d(logTag, "onSplashRenderFail-: code:${error.code} msg:${error.msg}")
                callback.onError(error.code, error.msg)
            }

        }, timeout)

    }
}
