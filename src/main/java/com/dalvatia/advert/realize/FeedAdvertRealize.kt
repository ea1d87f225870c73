/*
 * Loads feed ads through the TTAdSdk ad manager and turns each returned ad into a View for the
 * caller. The slot carries size and count settings plus extra settings for the other networks
 * behind the mediation layer. Each ad is rendered as an express view, built as a custom feed view,
 * or skipped. A shared counter and view list let whichever ad finishes last call onSuccess once
 * with every view built. Dislike, click and show events are forwarded to the callback, and
 * mediated ads are destroyed in the block handed to activityOnDestroy.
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
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.dalvatia.advert.base.BaseAdvertCallback
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.base.CustomFeedView
import com.dalvatia.advert.callback.FeedAdvertCallback
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.cfg.VideoOption

/**
 * feed广告
 */
interface FeedAdvertRealize:BaseAdvertRealize {


    /**
     * 获取feed广告
     *
     * @param activity 活动
     * @param callback 回调
     * @param codeId   广告位id
     * @param adWidth  广告宽度 默认为(屏幕宽度/5)x3 , 需注意所有平台的统一 提供自定义
     * @param adHeight 广告高度 默认为0 , 需注意所有平台的统一 提供自定义
     * @param adCount  广告数量 默认为1
     */
    fun getFeedAdvertViews(
        activity: ComponentActivity,
        callback: FeedAdvertCallback<TTNativeAd>,
        codeId:String = "",
        adWidth: Int = getScreenWidth(activity)/5*3,
        adHeight: Int = 0,
        adCount: Int = 1,
    ) {
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The same width and height go to both image and express sizes; with the default width on
        // a 1080 px wide screen, 1080/5 = 216 and 216*3 = 648, and the integer division truncates
        // before the multiply, so 1084 also gives 648.
        val slotBuilder: AdSlot.Builder = AdSlot.Builder()
            .setCodeId(codeId)
            .setImageAcceptedSize(adWidth, adHeight)
            .setExpressViewAcceptedSize(adWidth.toFloat(), adHeight.toFloat())
            .setAdCount(adCount)

        //优量汇配置
        val videoOption: VideoOption = VideoOption.Builder()
            .setAutoPlayPolicy(1) // 设置视频自动播放策略
            .setAutoPlayMuted(true) // 设置视频自动静音
            .build()
        // Passed to the mediation slot below under its string key, together with the video option
        // and the Baidu parameters.
        val gdtAppConfirmPolicy: DownAPPConfirmPolicy = DownAPPConfirmPolicy.NOConfirm
        //百度SDK配置
        val requestParameters: RequestParameters = RequestParameters.Builder()
            .downloadAppConfirmPolicy(2)
            .build()
        // Extra objects are looked up by string key, so these keys must stay exactly as written
        // for the settings to take effect; muting is set here as well as in the video option.
        slotBuilder.setMediationAdSlot(
            MediationAdSlot.Builder()
                .setExtraObject("key_gdt_video_option", videoOption) // 设置优量汇视频参数
                .setExtraObject("key_baidu_request_parameters", requestParameters)
                .setExtraObject("key_baidu_cache_video_only_wifi", true)
                .setExtraObject("key_gdt_min_video_duration", 1000) // 优量汇广告播放视频的最小时长
                .setExtraObject("key_gdt_max_video_duration", 2000) // 优量汇广告播放视频的最大时长
                .setExtraObject("key_gdt_down_app_config_policy", gdtAppConfirmPolicy) // 优量汇下载类广告是否需要二次弹窗确认
                .setMuted(true)
                .build()
        )

        mTTAdNative.loadFeedAd(
            slotBuilder.build(),
            object : TTAdNative.FeedAdListener {
                // A load failure ends the request here: no views are built and onSuccess is not
                // called.
                override fun onError(code: Int, message: String) {
                    callback.onError(code,message)
                }

                // Express ads report back later through their render listener, while the other two
                // branches finish at once, so views can be added in a different order from
                // ttFeedAds.
                override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>) {
                    if (ttFeedAds.isNotEmpty()) {
                        // The single slot is the count of finished ads for this load, shared by
                        // every listener created in the loop; when it equals ttFeedAds.size, all
                        // ads are accounted for.
                        val index = intArrayOf(0)
                        val views = mutableListOf<View>()
                        for (ad in ttFeedAds) {
                            // Dislike events are wired up for every ad, whichever branch handles
                            // it afterwards.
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
                            // Three outcomes follow: express rendering, a custom feed view, or no
                            // view at all for an ad without a mediation manager.
                            val mediationManager = ad.mediationManager
                            if (mediationManager != null) {
                                if (mediationManager.isExpress) {
                                    ad.setExpressRenderListener(object : MediationExpressRenderListener {
                                        override fun onRenderFail(
                                            view: View,
                                            msg: String,
                                            code: Int
                                        ) {
                                            // A failed render still counts as finished, so
                                            // onSuccess still fires: with 3 ads and one failure,
                                            // onError is called once and onSuccess later gets 2
                                            // views.
                                            index[0]++
                                            callback.onError(code,msg)
                                            if (index[0] == ttFeedAds.size) {
                                                callback.onSuccess(views)
                                            }
                                        }

                                        override fun onAdClick() {
                                            callback.onClick()
                                        }

                                        override fun onAdShow() {
                                            callback.onShow(ad)
                                        }

                                        override fun onRenderSuccess(
                                            view: View,
                                            width: Float,
                                            height: Float,
                                            isExpress: Boolean
                                        ) {
                                            // The view added is ad.adView, not the view argument
                                            // passed to this method.
                                            val adView = ad.adView
                                            // A View can have only one parent, so it is detached
                                            // here to let the caller add it to its own container
                                            // without an exception.
                                            if (adView.parent != null) {
                                                (adView.parent as ViewGroup).removeView( adView)
                                            }
                                            views.add(adView)
                                            index[0]++
                                            if (index[0] == ttFeedAds.size) {
                                                callback.onSuccess(views)
                                            }
                                        }
                                    })
                                    // Called only after the render listener is set, so that the
                                    // listener receives the render result.
                                    ad.render()
                                } else {
                                    // The listener forwards clicks and shows; creative clicks are
                                    // ignored.
                                    val feedView = CustomFeedView.getFeedAdFromFeedInfo(ad,activity, object : TTNativeAd.AdInteractionListener {
                                        override fun onAdClicked(
                                            view: View,
                                            ttNativeAd: TTNativeAd
                                        ) {
                                            callback.onClick()
                                        }

                                        override fun onAdCreativeClick(
                                            view: View,
                                            ttNativeAd: TTNativeAd
                                        ) {
                                        }

                                        override fun onAdShow(ttNativeAd: TTNativeAd) {
                                            callback.onShow(ttNativeAd)
                                        }

                                    })
                                    // Detached for the same reason as the express view; a null
                                    // view is not added, but still counted.
                                    if (feedView?.parent != null) {
                                        (feedView.parent as ViewGroup).removeView(feedView)
                                    }
                                    // Every ad counts as finished, with or without a view; an ad
                                    // without a mediation manager is counted below.
                                    if (feedView != null) {
                                        views.add(feedView)
                                    }
                                    index[0]++
                                    if (index[0] == ttFeedAds.size) {
                                        callback.onSuccess(views)
                                    }
                                }
                            } else if (++index[0] == ttFeedAds.size) {
                                // Reached only when the last ad to be counted has no mediation
                                // manager; if no ad has one, onSuccess gets an empty list.
                                callback.onSuccess(views)
                            }
                        }
                        // Registered once, after the loop; only ads with a mediation manager are
                        // destroyed, the same check that decided whether a view was built.
                        activityOnDestroy(activity) {
                            for (ad in ttFeedAds) {
                                if (ad.mediationManager != null) {
                                    ad.destroy()
                                }
                            }
                        }
                    } else {
                        // An empty result is reported through onError with the shared show-error
                        // code and message, so onSuccess is never called with an empty list from
                        // this path.
                        callback.onError(BaseAdvertCallback.AD_SHOW_ERROR_CODE, BaseAdvertCallback.AD_SHOW_ERROR_MSG)
                    }
                }
            })
    }

}
