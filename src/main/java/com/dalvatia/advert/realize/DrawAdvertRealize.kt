/*
 * Loads Draw-style feed ads through the TTAdSdk mediation layer and hands the resulting views to a
 * FeedAdvertCallback. getDrawAdvertViews builds an AdSlot, requests the ads, then handles each
 * returned ad in one of two ways: it renders it as an express (template) ad, or it builds a view
 * for it with CustomFeedView. Click, show and dislike events go to the callback. A counter shared
 * by all per-ad paths reaches ads.size once every ad has rendered, failed or been skipped, and at
 * that point onSuccess receives the collected views. A hook registered with activityOnDestroy
 * destroys the ads when the activity is destroyed.
 */
package com.dalvatia.advert.realize

import android.view.View
import android.view.ViewGroup
import androidx.core.app.ComponentActivity
import com.baidu.mobads.sdk.api.RequestParameters
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.dalvatia.advert.base.BaseAdvertCallback
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.base.CustomFeedView
import com.dalvatia.advert.callback.FeedAdvertCallback
import com.qq.e.ads.cfg.VideoOption

/**
 * description:Draw信息流广告的加载与渲染
 */
interface DrawAdvertRealize : BaseAdvertRealize {
    //Draw信息流
    fun getDrawAdvertViews(
        activity: ComponentActivity,
        callback: FeedAdvertCallback<TTNativeAd>,
        codeId: String = "",
        adWidth:Int = (getScreenWidth(activity) / 5) * 3, adHeight:Int = 0, adCount:Int = 1){

        // A new loader is created on each call. The slot asks for adCount ads at adWidth by
        // adHeight. The default width is three fifths of the screen width using integer division,
        // so 1080 px gives 1080/5*3 = 648. The default height is 0.
        val adNativeLoader: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        //创建广告请求参数AdSlot
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setAdCount(adCount)
            .setImageAcceptedSize(adWidth, (adHeight))
            .setExpressViewAcceptedSize(adWidth.toFloat(),adHeight.toFloat())
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setExtraObject(
                        "key_gdt_video_option",
                        VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .setAutoPlayPolicy(1)
                            .build()
                    )
                    .setExtraObject(
                        "key_baidu_request_parameters",
                        RequestParameters.Builder().downloadAppConfirmPolicy(
                            2).build()
                    )
                    .setMuted(true)
                    .build())
            .build()

        //加载广告，请求回调
        adNativeLoader.loadDrawFeedAd(
            adSlot,
            object : TTAdNative.DrawFeedAdListener {
                // Load failures pass the SDK's code and message straight through, and no views are
                // delivered.
                override fun onError(code: Int, message: String) {
                    callback.onError(code, message)
                }

                // An empty list is reported as an error using the shared show-error code and
                // message. It returns before the counter and the destroy hook are set up.
                override fun onDrawFeedAdLoad(ads: List<TTDrawFeedAd>) {
                    if (ads.isEmpty()) {
                        callback.onError(BaseAdvertCallback.AD_SHOW_ERROR_CODE, BaseAdvertCallback.AD_SHOW_ERROR_MSG)
                        return
                    }
                    // count is shared by every ad's paths, and each branch increments it once per
                    // ad. views holds only the ads that produced a view. Non-express ads are
                    // counted synchronously inside this loop, while express ads are counted later,
                    // when their render callback fires.
                    var count = 0
                    val views = ArrayList<View>()
                    for (ad in ads) {
                        // Dislike dialog events are forwarded to the callback for every ad,
                        // whatever its render mode.
                        ad.setDislikeCallback(
                            activity,
                            object : TTAdDislike.DislikeInteractionCallback {
                                override fun onShow() {
                                    callback.onDislikeShow()
                                }

                                override fun onSelected(
                                    position: Int,
                                    value: String,
                                    enforce: Boolean
                                ) {
                                    callback.onSelected(position, value, enforce)
                                }

                                override fun onCancel() {
                                    callback.onCancel()
                                }
                            })
                        // If the mediation manager is null, the ad is not rendered but is still
                        // counted below, so success is still reported for the other ads.
                        ad.getMediationManager()?.apply {
                            //是否为模板渲染，可直接拿到广告view
                            if (this.isExpress) {
                                // Express ads arrive as ready-made views, so their result is
                                // delivered from onRenderSuccess or onRenderFail rather than from
                                // this loop.
                                ad.setExpressRenderListener(
                                    object : MediationExpressRenderListener {
                                        override fun onAdClick() {
                                            callback.onClick()
                                        }

                                        override fun onRenderSuccess(view: View, width: Float, height: Float, isExpress: Boolean) {
                                            val mAdView = ad.adView
                                            // An Android View can have only one parent, so the ad
                                            // view is detached from any existing parent before it
                                            // is handed out. Without this, adding it to the
                                            // caller's container would throw.
                                            if (mAdView.parent != null) {
                                                val widgetContainer = mAdView.parent as ViewGroup
                                                widgetContainer.removeView(mAdView)
                                            }
                                            views.add(mAdView)
                                            count++
                                            if (count == ads.size) {
                                                // This fires when the last ad finishes, so the list
                                                // contains the view of every ad that produced one.
                                                callback.onSuccess(views)
                                            }
                                        }

                                        override fun onRenderFail(
                                            view: View,
                                            msg: String,
                                            code: Int
                                        ) {
                                            // A failed render still counts, so the batch
                                            // completes. With three ads and one failure, the
                                            // caller gets onError once, then onSuccess with two
                                            // views. If all fail, onSuccess is called with an
                                            // empty list after the errors.
                                            count++
                                            callback.onError(code, msg)
                                            if (count == ads.size) {
                                                callback.onSuccess(views)
                                            }
                                        }

                                        override fun onAdShow() {
                                            callback.onShow(ad)
                                        }
                                    })
                                // This starts the template render, whose outcome arrives in the
                                // listener set above.
                                ad.render()
                            } else {  //自定义渲染流程
                                // Self-rendered ads get their view from CustomFeedView. A null
                                // result adds nothing to views, but the ad is still counted below.
                                val mAdView: View? = CustomFeedView.getFeedAdFromFeedInfo(
                                    ad,
                                    activity,
                                    object : TTNativeAd.AdInteractionListener {
                                        override fun onAdClicked(view: View, ad: TTNativeAd) {
                                            callback.onClick()
                                        }

                                        override fun onAdCreativeClick(
                                            view: View,
                                            ad: TTNativeAd
                                        ) {

                                        }

                                        override fun onAdShow(ad: TTNativeAd) {
                                            callback.onShow(ad)
                                        }
                                    })
                                // The same single-parent rule applies here, so a returned view is
                                // detached before it is collected.
                                mAdView?.apply {
                                    if (this.parent != null) {
                                        val widgetContainer = this.parent as ViewGroup
                                        widgetContainer.removeView(this)
                                    }
                                    views.add(this)
                                }
                                count++
                                if (count == ads.size) {
                                    callback.onSuccess(views)
                                }
                            }
                        } ?: run { if (++count == ads.size) callback.onSuccess(views) }
                    }
                    //activity销毁，内存泄漏避免
                    activityOnDestroy(activity) {
                        // The cleanup registered for activity destruction destroys each ad whose
                        // mediationManager is non-null. Ads without a mediation manager are left
                        // untouched.
                        for (ad in ads) {
                            val mediationManager = ad.mediationManager
                            if (mediationManager != null) {
                                ad.destroy()
                            }
                        }
                    }
                }
            }
        )
    }

}
