package com.dalvatia.advert.realize

import android.os.Bundle
import android.util.Log

import androidx.core.app.ComponentActivity

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalvatia.advert.AdvertManager
import com.dalvatia.advert.callback.RewardAdvertCallback
import com.dalvatia.advert.callback.RewardAdvertCallbackImpl

/**
 * 支持多平台配置的递归加载改造
 *
 *  @param openRecursion: Boolean 改变全局标记，设置false关闭递归加载（递归参数openRecursion放在了伴生对象里面，使得所有实现RecursionRewardRealize激励视频都只能用一个开关标记）
 *
 *  @param loadRewardAdvertExtra 递归加载优化改造函数：出错之后，系统会根据当前的code_id尝试这个顺序去找下一个：穿山甲 广点通 百度 快手，然后继续请求广告位。
 *  certFailure  20005：1010005-代码位pid与证书id不匹配；
 *               请求失败安全码：840043，该证书对应的包名或应用名不一致，请到穿山甲平台核对；广告位与代码位类型不一致，请到穿山甲平台核对；840040：包名与代码位id不一致，请到穿山甲平台核对
 *  hostLimit    44406（开发者请求数量超过每日限额，该报错隶属于配额，该错误码作为状态码返回，不影响业务逻辑
 *
 * */
interface RecursionRewardRealize : RewardAdvertRealize {

    /**
     * Shared by every implementation; turning it off disables fallback for all reward ads at once.
     */
    companion object {
        var openRecursion = true//改变全局标记，设置false关闭递归加载
    }

    override fun loadRewardAdvertExtra(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        vertical: Boolean,
        localRewardVerify: Boolean
    ): Runnable {
        if (openRecursion) {
            // Without extra, a new map with the default reward code ID is built, so the fallback
            // always has a map to rewrite.
            val requestExtra = extra ?: hashMapOf<String, Any>("code_id" to AdvertManager.CSJ_REWARD_CODE_ID)
            val currentCodeId = requestExtra["code_id"] as? String ?: AdvertManager.CSJ_REWARD_CODE_ID
            // currentCodeId and rawCodeId start equal; rawCodeId marks where the rotation stops.
            return loadRecursionRewardAdvert(
                activity, requestExtra, callback, vertical, localRewardVerify,
                currentCodeId, currentCodeId
            )
        } else {
            return super.loadRewardAdvertExtra(activity, extra, callback, vertical, localRewardVerify)
        }
    }

    // 递归加载广告
    private fun loadRecursionRewardAdvert(
        activity: ComponentActivity,
        extra: HashMap<String, Any>?,
        callback: RewardAdvertCallback<Bundle, TTRewardVideoAd>,
        vertical: Boolean,
        localRewardVerify: Boolean,

        currentCodeId: String,  // 当前的rewardAdvertCodeId
        rawCodeId: String,
    ): Runnable {
        // Each attempt wraps the caller's callback, so only the final failure reaches it. The
        // returned Runnable shows the fallback's ad once a fallback was requested.
        var fallback: Runnable? = null
        // The load removes user_id from extra, so it is put back for the next attempt.
        val userId = extra?.get("user_id")
        val first = super.loadRewardAdvertExtra(
            activity, extra,
            object : RewardAdvertCallbackImpl<Bundle, TTRewardVideoAd>(callback) {
                // 递归加载广告
                override fun onError(code: Int, msg: String?) {
                    // Retryable failures advance through the rotation CSJ → GDT → BQT → KS → CSJ.
                    if (requestFailCanReTryCode(code)) {
                        val nextRewardCodeId = getNextRewardCodeId(currentCodeId)
                        // Reaching the starting ID again, or for a starting ID outside the
                        // rotation its first fallback ID again, means every network failed once,
                        // which ends recursion.
                        if (nextRewardCodeId != rawCodeId && (currentCodeId == rawCodeId || nextRewardCodeId != getNextRewardCodeId(rawCodeId))) {
                            Log.d(
                                logTag, "${RewardAdvertRealize.getCodePlatform(currentCodeId)}请求失败:$code" + "，$msg" +
                                        "\n递归请求下一个激励视频广告位:${RewardAdvertRealize.getCodePlatform(nextRewardCodeId)}"
                            )
                            // Writes into the shared map so the next attempt requests the new
                            // slot.
                            extra?.put("code_id", nextRewardCodeId)
                            userId?.let { extra?.put("user_id", it) }

                            //递归加载广告
                            fallback = loadRecursionRewardAdvert(
                                activity,
                                extra,
                                callback,
                                vertical,
                                localRewardVerify,
                                nextRewardCodeId,
                                rawCodeId
                            )
                            // Returning here keeps intermediate errors from reaching the caller.
                            return
                        } else {
                            callback.onError(code, msg)
                        }
                    } else {
                        callback.onError(code, msg)
                    }
                }
            }, vertical, localRewardVerify
        )
        return Runnable { (fallback ?: first).run() }
    }

    /**
     * Unknown IDs and empty configured IDs both fall back to CSJ. If rawCodeId is neither a listed
     * ID nor CSJ, the rotation never returns to it, so the recursion ends on reaching its first
     * fallback ID again.
     */
    fun getNextRewardCodeId(codeId: String): String {
        val nextCodeId: String = if (codeId == AdvertManager.CSJ_REWARD_CODE_ID) {
            AdvertManager.GDT_REWARD_CODE_ID
        } else if (codeId == AdvertManager.GDT_REWARD_CODE_ID) {
            AdvertManager.BQT_REWARD_CODE_ID
        } else if (codeId == AdvertManager.BQT_REWARD_CODE_ID) {
            AdvertManager.KS_REWARD_CODE_ID
        } else if (codeId == AdvertManager.KS_REWARD_CODE_ID) {
            AdvertManager.CSJ_REWARD_CODE_ID
        } else {
            AdvertManager.CSJ_REWARD_CODE_ID
        }
        return if (nextCodeId.isEmpty()) AdvertManager.CSJ_REWARD_CODE_ID else nextCodeId
    }

    /**
     * Certificate, package mismatch and daily quota errors would fail on every network, so they
     * stop fallback; any other code retries.
     */
    fun requestFailCanReTryCode(code: Int): Boolean {
        return when (code) {
            //20005 1010005-代码位pid与证书id不匹配；
            //请求失败安全码：
            // 840043，该证书对应的包名或应用名不一致，请到穿山甲平台核对；840040：包名与代码位id不一致，请到穿山甲平台核对
            20005, 840043, 840040,
            //hostLimit 44406（开发者请求数量超过每日限额，该报错隶属于配额，该错误码作为状态码返回）
            44406 -> {
                return false
            }

            else -> {
                return true
            }
        }
    }
}
