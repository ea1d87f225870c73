/*
 * Loads rewarded video ads through the ByteDance ad SDK's mediation layer, shows them, and passes
 * their events on to a RewardAdvertCallback. A caller can load first and keep the returned
 * Runnable to show the ad later, or use the show variants, which run that Runnable as soon as
 * loading finishes. Request options come as a map: its code_id and user_id entries set up the
 * slot, and its other entries go to the mediated networks as a string. Each loaded ad gets its own
 * listener, and that listener's flags use the first reward signal to decide whether onSucceed is
 * reported before onClose.
 */
package com.dalvatia.advert.realize

import android.os.Bundle
import android.util.Log
import androidx.core.app.ComponentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.dalvatia.advert.AdvertManager
import com.dalvatia.advert.base.BaseAdvertCallback
import com.dalvatia.advert.base.BaseAdvertRealize
import com.dalvatia.advert.callback.RewardAdvertCallback
import com.dalvatia.advert.callback.RewardAdvertCallbackImpl

/**
 * All members have default bodies, so an implementer gets loading and showing just by implementing
 * the base interface that supplies logTag and activityOnDestroy.
 */
interface RewardAdvertRealize : BaseAdvertRealize {

    companion object {
        /**
         * Returns a log label for the code id by checking it with == against the four reward
         * constants in order. A null or unmatched id gets the custom label, so "abc" yields the
         * custom prefix followed by abc.
         */
        fun getCodePlatform(codeId: String?): String =
            if (AdvertManager.CSJ_REWARD_CODE_ID == codeId)
                "穿山甲广告位ID:$codeId"
            else if (AdvertManager.GDT_REWARD_CODE_ID == codeId)
                "优量汇广告位ID:$codeId"
            else if (AdvertManager.BQT_REWARD_CODE_ID == codeId)
                "百青藤广告位ID:$codeId"
            else if (AdvertManager.KS_REWARD_CODE_ID == codeId)
                "快手广告位ID:$codeId"
            else "自定义广告位ID:$codeId"
    }


    /**
     * Wraps codeId in a new mutable map because loadRewardAdvertExtra removes code_id from the map
     * it receives.
     */
    fun loadRewardAdvertCodeId(
        activity: ComponentActivity,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        codeId: String = AdvertManager.CSJ_REWARD_CODE_ID,//默认传山甲Id
        vertical: Boolean = true,
        localRewardVerify: Boolean = false
    ): Runnable = loadRewardAdvertExtra(
        activity,
        hashMapOf("code_id" to codeId),
        callback,
        vertical,
        localRewardVerify
    )

    /**
     * 采用mediation的rewardVideo,对广告的声音处理是 挑选了静音（静音:true,即声音关闭）
     *
     * @param extra 可含有key:code_id <-> codeId 及 key:user_id,其余内容作为各平台的extra透传
     */
    fun loadRewardAdvertExtra(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        vertical: Boolean = true,
        localRewardVerify: Boolean = false
    ): Runnable {
        // Used when extra is null, empty or lacks code_id; the builder's code id is overwritten
        // below when code_id is supplied.
        var pangleRewardCodeId = AdvertManager.CSJ_REWARD_CODE_ID
        // A fresh TTAdNative is created for each load and bound to this activity.
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot: AdSlot.Builder = AdSlot.Builder()
            .setCodeId(pangleRewardCodeId)
            .setOrientation(if (vertical) 1 else 2)//1:竖屏 2:横屏
        // Every request is muted, whatever the extra map holds.
        val mediationAdSlot = MediationAdSlot.Builder().apply {
            setMuted(true)//isAudioMuted: Boolean
        }

        // A null or empty map leaves the default code id and no user id; the log prints null or {}
        // in that case.
        if (extra.isNullOrEmpty()) {
            Log.d(
                logTag,
                "showRewardAdvert: 开始使用${getCodePlatform(pangleRewardCodeId)}请求激励视频广告\n$extra"
            )
        } else {
            // The caller's map is changed: user_id and code_id are removed so they are not
            // forwarded below. A user_id value that is not a String fails the cast and throws.
            if (extra.containsKey("user_id")) {
                adSlot.setUserID(extra["user_id"] as String)
                extra.remove("user_id")
            }

            // The log line sits inside this branch, so a non-empty map without code_id requests
            // the default id without logging it.
            if (extra.containsKey("code_id")) {
                pangleRewardCodeId = extra["code_id"] as String
                adSlot.setCodeId(pangleRewardCodeId)
                extra.remove("code_id")
                Log.d(
                    logTag,
                    "showRewardAdvert: 开始使用${getCodePlatform(pangleRewardCodeId)}请求激励视频广告"
                )
            }

            // Whatever is left is stringified once per network. For example, a map holding only
            // scene=2 sends the same string {scene=2} under all four keys.
            if (extra.isNotEmpty()) {
                mediationAdSlot.setExtraObject("pangle", extra.toString())
                    .setExtraObject("ks", extra.toString())
                    .setExtraObject("gdt", extra.toString())
                    .setExtraObject("baidu", extra.toString())
            }

        }
        // Built after the extra objects are added, so they are included in the slot.
        adSlot.setMediationAdSlot(mediationAdSlot.build())

        // Computed after any code_id override, so every listener message names the id that was
        // actually requested.
        val finalCodeInfo = getCodePlatform(pangleRewardCodeId)
        // Shared by the load listener and the returned Runnable; it stays null until a load
        // callback stores an ad.
        var loadedAd: TTRewardVideoAd? = null
        // The load is asynchronous: this call returns right away, and the Runnable below is handed
        // back before any listener method runs.
        mTTAdNative.loadRewardVideoAd(
            adSlot.build(),
            object : TTAdNative.RewardVideoAdListener {
                // The label is appended straight after the message with no separator, and
                // trimIndent then strips common leading indentation and blank first or last lines.
                override fun onError(code: Int, message: String) {
                    callback.onError(
                        code,
                        (message + finalCodeInfo).trimIndent()
                    )
                    Log.d(
                        logTag,
                        "onError: RewardAdvertRealize-$finalCodeInfo ,code=$code,msg=$message"
                    )
                }

                // Nothing is done here; only the overload that receives the ad does any work.
                @Deprecated("Deprecated in Java")
                override fun onRewardVideoCached() {
                    /* no-op */
                }

                // The ad is stored before the listener is set and before onAdLoadFinish, so a show
                // triggered from onAdLoadFinish finds it. A later cached ad replaces the stored
                // one.
                override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd) {
                    loadedAd = ttRewardVideoAd
                    ttRewardVideoAd.setRewardAdInteractionListener(
                        object : TTRewardVideoAd.RewardAdInteractionListener {
                            //防止多次onRewardVerify或多次onRewardArrived都回调成功
                            var isCallSucceed = false
                            // Becomes true only when a reward is granted, whether by server
                            // verification or by local completion; onAdClose reads it to choose
                            // whether to call onSucceed.
                            var isVideoComplete = false
                            // Stays null when no onRewardArrived came, such as after a local
                            // completion alone, and then onSucceed receives null.
                            var extraInfo: Bundle? = null
                            // Passes the ad object itself to onShow so the caller can read it.
                            override fun onAdShow() {
                                callback.onShow(ttRewardVideoAd)
                                Log.d(logTag, "onAdShow: RewardAdvertRealize-$finalCodeInfo")
                            }

                            // Only forwards the bar click; the reward flags are left as they are.
                            override fun onAdVideoBarClick() {
                                callback.onClick()
                                Log.d(
                                    logTag,
                                    "onAdVideoBarClick: RewardAdvertRealize-$finalCodeInfo"
                                )
                            }

                            /**
                             * 广告完全关闭,不是点广告跳离那种.
                             * 已满足奖励条件时先回调onSucceed,再回调onClose
                             */
                            override fun onAdClose() {
                                // Ecpm is logged only when the mediation manager exists. With no
                                // granted reward, only onClose is reported.
                                if (isVideoComplete) {
                                    if (ttRewardVideoAd.mediationManager != null) {
                                        val ecpm = ttRewardVideoAd.mediationManager.showEcpm.ecpm
                                        Log.d(logTag, "onAdClose-$finalCodeInfo: showEcpm-$ecpm")
                                    }
                                    callback.onSucceed(extraInfo)
                                }
                                callback.onClose()
                                Log.d(logTag, "onAdClose: RewardAdvertRealize")
                            }

                            // With localRewardVerify false this only logs. With it true, reaching
                            // the end grants the reward first: onVideoComplete and then
                            // onRewardArrived(false) still end in onSucceed at close, because the
                            // later callback is ignored.
                            override fun onVideoComplete() {
                                if (localRewardVerify && !isCallSucceed) {
                                    isVideoComplete = true
                                    isCallSucceed = true
                                }
                                Log.d(
                                    logTag,
                                    "onVideoComplete: RewardAdvertRealize-$finalCodeInfo"
                                )
                            }

                            // Reports a show error but leaves the reward flags alone, so a reward
                            // that was already granted still yields onSucceed when the ad closes.
                            override fun onVideoError() {
                                callback.onError(BaseAdvertCallback.AD_SHOW_ERROR_CODE, "${BaseAdvertCallback.AD_SHOW_ERROR_MSG}\n$finalCodeInfo")
                                Log.d(logTag, "onVideoError: RewardAdvertRealize-$finalCodeInfo")
                            }

                            /**
                             * rewardVerify==true 同onRewardArrived中的isRewardValid==true
                             * @param rewardVerify boolean 是否给奖励（对应客户端验证）
                             * @param errorCode int 错误码,rewardVerify为false时随errorMsg回调onError
                             */
                            @Deprecated("Deprecated in Java")
                            override fun onRewardVerify(
                                rewardVerify: Boolean,
                                rewardAmount: Int,
                                rewardName: String,
                                errorCode: Int,
                                errorMsg: String
                            ) {
                                // isCallSucceed makes the first of onRewardVerify, onRewardArrived
                                // or a local onVideoComplete decide the outcome; later reward
                                // callbacks do not change it, so onError or the reward flag is set
                                // at most once.
                                if (!isCallSucceed) {
                                    // A rejected verify reports the SDK's own error code and
                                    // message; onRewardArrived uses fixed constants instead.
                                    if (rewardVerify) isVideoComplete = true
                                    else callback.onError(errorCode, "$errorMsg\n$finalCodeInfo")
                                    isCallSucceed = true
                                }
                                Log.d(
                                    logTag,
                                    "onRewardVerify: RewardAdvertRealize-$finalCodeInfo, code=$errorCode,msg=$errorMsg"
                                )
                            }

                            /**
                             * 广告通过isRewardValid==true可以发放奖励了
                             * @param isRewardValid boolean 是否给奖励
                             * @param extraInfo Bundle 保存后在onAdClose中随onSucceed回传
                             */
                            override fun onRewardArrived(
                                isRewardValid: Boolean,
                                rewardType: Int,
                                extraInfo: Bundle
                            ) {
                                // The first extraInfo is kept whichever callback decided, and is
                                // passed to onSucceed when the ad closes.
                                if (!isCallSucceed) {
                                    // A false isRewardValid reports the fixed verify-failure code
                                    // and message, and the reward is not granted at close.
                                    if (isRewardValid) isVideoComplete = true
                                    else callback.onError(RewardAdvertCallback.REWARD_VERIFY_FAIL_CODE, "${RewardAdvertCallback.REWARD_VERIFY_FAIL_MSG}\n$finalCodeInfo")
                                    isCallSucceed = true
                                }
                                // Stored even when an earlier callback decided the outcome, as
                                // long as no bundle was kept before.
                                this.extraInfo = this.extraInfo ?: extraInfo
                                Log.d(
                                    logTag,
                                    "onRewardArrived: RewardAdvertRealize-$finalCodeInfo, extraInfo:$extraInfo"
                                )
                            }

                            // Kept as an override of the deprecated method so skips are still
                            // logged.
                            @Suppress("OVERRIDE_DEPRECATION")
                            override fun onSkippedVideo() {
                                // Skipping reports nothing; onAdClose follows and reports the close.
                                Log.d(
                                    logTag,
                                    "onSkippedVideo: RewardAdvertRealize-$finalCodeInfo"
                                )
                            }
                        }
                    )
                    // The registered block destroys the mediation manager, skipping a null one.
                    activityOnDestroy(activity) {
                        ttRewardVideoAd.mediationManager?.destroy()
                    }
                    // Called only from the cached callback, after the listener is attached, so a
                    // show started here reports its events.
                    callback.onAdLoadFinish()
                }

                // Stores the ad only if none is kept yet and never calls onAdLoadFinish, so the
                // show variants wait for the cached callback.
                override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
                    if (loadedAd == null) loadedAd = ttRewardVideoAd
                }
            }
        )
        // The returned Runnable shows the ad only once onRewardVideoCached or onRewardVideoAdLoad
        // has stored one; run earlier, it does nothing because loadedAd is still null.
        return Runnable {
            // The safe call makes an early run a no-op; running again after loading asks the same
            // ad to show again.
            loadedAd?.showRewardVideoAd(activity)
        }
    }

    /**
     * 激励视频广告
     *
     * @param codeId 广告位ID
     */
    fun showRewardAdvertCodeId(
        activity: ComponentActivity,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        codeId: String = AdvertManager.CSJ_REWARD_CODE_ID,//默认传山甲Id
        vertical: Boolean = true,
        localRewardVerify: Boolean = false
    ) = showRewardAdvertExtra(activity, hashMapOf("code_id" to codeId), callback, vertical, localRewardVerify)

    /**
     * 激励视频广告,加载完成后立即展示
     *
     * @param extra 可含有key:code_id <-> codeId 及 key:user_id,其余内容作为各平台的extra透传
     */
    fun showRewardAdvertExtra(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        vertical: Boolean = true,
        localRewardVerify: Boolean = false
    ) {
        // lateinit lets the callback object refer to runnable before loadRewardAdvertExtra returns
        // it. The callback reads it only in onAdLoadFinish, which needs the assignment to have
        // happened already.
        lateinit var runnable: Runnable
        runnable = loadRewardAdvertExtra(
            activity,
            extra,
            object : RewardAdvertCallbackImpl<Bundle, TTRewardVideoAd>(callback) {
                // Calls super first so the wrapped callback's handling runs before the ad is
                // shown.
                override fun onAdLoadFinish() {
                    super.onAdLoadFinish()
                    runnable.run()
                }
            },
            vertical,
            localRewardVerify
        )
    }

}
