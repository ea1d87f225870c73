/*
 * Loads and shows full-screen video ads through the Pangle SDK with mediation, and passes the
 * SDK's events on to a RewardAdvertCallback. Loading builds an AdSlot from an optional extra map
 * and requests the ad. It returns a Runnable that shows the ad once the ad has been cached. The
 * show methods chain these steps: they wrap the caller's callback so that the load-finished event
 * runs that same Runnable, and the ad appears as soon as its material is cached.
 */
package com.dalvatia.advert.realize

import android.util.Log
import android.view.View

import androidx.core.app.ComponentActivity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.dalvatia.advert.AdvertManager
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.callback.RewardAdvertCallback
import com.dalvatia.advert.callback.RewardAdvertCallbackImpl

interface FullVideoAdvertRealize : BaseAdvertRealize {

    // 自定义广告位
    fun showFullVideoViewCodeId(
        activity: ComponentActivity,
        callback: RewardAdvertCallback<View, TTFullScreenVideoAd>,
        codeId: String = AdvertManager.CSJ_FULL_VIDEO_CODE_ID,
        vertical: Boolean = true,
    ) {
        // Packs the ID into a new map under code_id, which loadFullVideoViewExtra reads and then
        // removes.
        showFullVideoViewExtra(activity, hashMapOf("code_id" to codeId), callback, vertical)
    }

    fun showFullVideoViewExtra(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<View, TTFullScreenVideoAd>,
        vertical: Boolean = true,
    ) {
        // The wrapper below is built before the Runnable exists, so the Runnable is passed through
        // this one-element array: it is filled when loadFullVideoViewExtra returns and read when
        // loading finishes.
        val runs = arrayOfNulls<Runnable>(1)
        runs[0] = loadFullVideoViewExtra(
            activity,
            extra,
            object : RewardAdvertCallbackImpl<View, TTFullScreenVideoAd>(callback) {
                override fun onAdLoadFinish() {
                    // The inherited handling runs first; running the stored Runnable afterwards
                    // shows the cached ad.
                    super.onAdLoadFinish()
                    runs[0]!!.run()
                }
            }, vertical
        )
    }

    // 加载广告
    fun loadFullVideoViewCodeId(
        activity: ComponentActivity,
        callback: RewardAdvertCallback<View, TTFullScreenVideoAd>,
        codeId: String = AdvertManager.CSJ_FULL_VIDEO_CODE_ID,
        vertical: Boolean = true,
    ): Runnable {
        return loadFullVideoViewExtra(activity, hashMapOf("code_id" to codeId), callback, vertical)
    }

    /**
     * The map passed in is changed: user_id and code_id are taken out of it once they have been
     * applied to the slot.
     */
    fun loadFullVideoViewExtra(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<View, TTFullScreenVideoAd>,
        vertical: Boolean = true,
    ): Runnable {
        // The configured full-video ID is the default; a code_id in extra replaces it.
        val csjFullVideoCodeId = AdvertManager.CSJ_FULL_VIDEO_CODE_ID
        // Filled by onFullScreenVideoCached and read by the returned Runnable.
        val cachedAd = arrayOfNulls<TTFullScreenVideoAd>(1)
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // 1 竖屏，2 横屏
        val slotBuilder = AdSlot.Builder()
            .setCodeId(csjFullVideoCodeId)
            .setOrientation(if (vertical) 1 else 2)

        val iMediationAdSlot: MediationAdSlot.Builder = MediationAdSlot.Builder()
        iMediationAdSlot.setMuted(true)
        if (!extra.isNullOrEmpty()) {
            if (extra.containsKey("user_id")) {
                slotBuilder.setUserID(extra["user_id"] as String)
                extra.remove("user_id")
            }
            if (extra.containsKey("code_id")) {
                val codeId = extra["code_id"] as String
                slotBuilder.setCodeId(codeId)
                extra.remove("code_id")
                Log.d(
                    logTag,
                    "showFullVideoView: 开始使用广告位ID:$codeId" + "请求插全屏广告"
                )
            }
            // Whatever is left after the two known keys are removed goes, as its toString text, to
            // each of the four networks; for example, {code_id=X, user_id=u, k=1} leaves {k=1}.
            if (!extra.isNullOrEmpty()) {
                iMediationAdSlot.setExtraObject("pangle", extra.toString())
                    .setExtraObject("ks", extra.toString())
                    .setExtraObject("gdt", extra.toString())
                    .setExtraObject("baidu", extra.toString())
            }
        } else {
            // Reached only when extra is null or empty, so this log always shows the default ID.
            Log.d(
                logTag, "showFullVideoView: 开始使用广告位ID:$csjFullVideoCodeId"
                        + "请求插全屏广告\n$extra"
            )
        }
        slotBuilder.setMediationAdSlot(iMediationAdSlot.build())

        // 加载视频广告
        adNative.loadFullScreenVideoAd(
            slotBuilder.build(),
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, msg: String) {
                    // Load failures go straight to the caller, and onAdLoadFinish is not called on
                    // this path, so a pending show request displays nothing.
                    callback.onError(code, msg)
                    Log.d(logTag, "onError: FullVideoAdvertRealize, code=$code,msg=$msg")
                }

                // 素材缓存完成后回调
                override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd) {
                    // Success is signalled here, after the material is cached, rather than in
                    // onFullScreenVideoAdLoad, which is left empty.
                    cachedAd[0] = ttFullScreenVideoAd
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        // Set by onVideoComplete and read on close to tell a fully watched video
                        // from a skipped one.
                        var isVideoComplete = false
                        override fun onAdShow() {
                            callback.onShow(ttFullScreenVideoAd)
                            Log.d(logTag, "onAdShow: FullVideoAdvertRealize")
                        }

                        override fun onAdVideoBarClick() {
                            callback.onClick()
                            Log.d(logTag, "onAdVideoBarClick: FullVideoAdvertRealize")
                        }

                        override fun onAdClose() {
                            // onSucceed reaches the caller only if the video played to its end
                            // before closing; onClose is reported either way.
                            if (isVideoComplete) callback.onSucceed(null)
                            callback.onClose()
                            Log.d(logTag, "onAdClose: FullVideoAdvertRealize")
                        }

                        override fun onVideoComplete() { isVideoComplete = true
                            Log.d(logTag, "onVideoComplete: FullVideoAdvertRealize")
                        }

                        // Skipping reports nothing; the onAdClose that follows reports the close.
                        override fun onSkippedVideo() {
                            Log.d(logTag, "onSkippedVideo: FullVideoAdvertRealize")
                        }
                    })

                    // Each cached ad registers a hook that destroys its mediation manager when the
                    // activity is destroyed.
                    activityOnDestroy(activity) {
                        val mediationManager = ttFullScreenVideoAd.mediationManager
                        if (mediationManager != null) {
                            mediationManager.destroy()
                        }
                    }
                    // Called last, so a Runnable run from this callback finds cachedAd already
                    // set.
                    callback.onAdLoadFinish()
                }

                override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd) {}

                @Deprecated("Deprecated in Java")
                override fun onFullScreenVideoCached() {}
            })
        // Running this before caching finishes, or after a failed load, shows nothing because
        // cachedAd is still null.
        return Runnable {
            cachedAd[0]?.showFullScreenVideoAd(activity)
        }
    }
}
