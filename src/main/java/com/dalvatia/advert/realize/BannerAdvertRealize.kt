/*
 * Requests banner express ads from TTAdSdk for a slot id and renders each returned ad, reporting
 * results through a FeedAdvertCallback. Each ad gets a dislike callback and an interaction
 * listener that forward events. Rendered views are detached from any old parent and collected, and
 * the list is delivered once every ad has reported a render result. Destruction of the loaded ads
 * is tied to the activity's ON_DESTROY event through activityOnDestroy.
 */
package com.dalvatia.advert.realize

import android.view.View
import android.view.ViewGroup
import androidx.core.app.ComponentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dalvatia.advert.base.BaseAdvertCallback
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.callback.FeedAdvertCallback

/**
 * Describe: 横幅广告
 */
interface BannerAdvertRealize : BaseAdvertRealize{

    /**
     * Loading is asynchronous, so results and errors arrive only through callback. codeId defaults
     * to empty and adCount defaults to 1.
     */
    fun getBannerAdvertViews(activity: ComponentActivity, callback: FeedAdvertCallback<TTNativeExpressAd>, codeId: String = "", adCount: Int = 1){
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The image size is screen width by 340dp, which is 1020 px at density 3. The express view
        // takes the screen width, with its height passed as 0.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setImageAcceptedSize(
                getScreenWidth(activity),
                dp2px(340F)
            )
            .setExpressViewAcceptedSize(getScreenWidth(activity).toFloat(), 0F)
            .setAdCount(adCount)
            .build()
        //请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                callback.onError(code, message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>) {
                // An empty result is reported with the shared error constants, and onSuccess is
                // never called for it.
                if (ads.isEmpty()) {
                    callback.onError(BaseAdvertCallback.AD_SHOW_ERROR_CODE, BaseAdvertCallback.AD_SHOW_ERROR_MSG)
                    return
                }
                // index counts render results of both kinds across all ads, and list holds only
                // views that rendered. Every listener closure below shares both.
                var index = 0
                val list = mutableListOf<View>()
                for (ad in ads) {
                    ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                        override fun onShow() {
                            callback.onDislikeShow()
                        }

                        override fun onSelected(position: Int, value: String, isEnforce: Boolean) {
                            callback.onSelected(position, value, isEnforce)
                        }

                        override fun onCancel() {
                            callback.onCancel()
                        }
                    })
                    ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View, type: Int) {
                            callback.onClick()
                        }

                        override fun onAdShow(view: View, type: Int) {
                            callback.onShow(ad)
                        }

                        override fun onRenderFail(view: View, msg: String, code: Int) {
                            // A failed render still advances index. For example, with 3 ads and
                            // one failure, onError fires once and then onSuccess receives 2 views.
                            ++index
                            callback.onError(code, msg)
                            if (index == ads.size) {
                                callback.onSuccess(list)
                            }
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            // Detaching the view from an existing parent lets the caller add it to
                            // its own container, since Android rejects adding a child that already
                            // has a parent.
                            val adView = ad.expressAdView
                            if (adView?.parent != null) {
                                (adView.parent as ViewGroup).removeView(adView)
                            }
                            list.add(adView!!)
                            ++index
                            // onSuccess fires at most once, when the last render result arrives,
                            // whether that result is a success or a failure.
                            if (index == ads.size) {
                                callback.onSuccess(list)
                            }
                        }
                    })
                    // Both listeners are set before render, so render results have a receiver.
                    ad.render()
                }
                // This runs after every ad has been asked to render. On destroy, only ads whose
                // mediationManager is non-null are destroyed.
                activityOnDestroy(activity){
                    for (ad in ads) {
                        if (ad.mediationManager != null) {
                            ad.destroy()
                        }
                    }
                }
            }
        })
    }

}
