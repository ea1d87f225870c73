/*
 * Sets up the mediated ad SDK and holds the code ids used for reward and full-video ads as mutable
 * in-memory values with built-in defaults. init configures and starts the SDK, and only after a
 * successful start does it overwrite those ids with any values saved in the "advert" shared
 * preferences file. addServiceCodeId changes an id in memory and writes it to the same file, so it
 * also takes effect on the next successful start. The ids are thus shared state between the start
 * callback, addServiceCodeId and the ad interfaces this object implements.
 */
package com.dalvatia.advert

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dalvatia.advert.realize.BannerAdvertRealize
import com.dalvatia.advert.realize.DrawAdvertRealize
import com.dalvatia.advert.realize.FeedAdvertRealize
import com.dalvatia.advert.realize.FullVideoAdvertRealize
import com.dalvatia.advert.realize.RecursionRewardRealize
import com.dalvatia.advert.realize.RewardAdvertRealize
import com.dalvatia.advert.realize.SplashAdvertRealize

/**
 * 广告管理类
 *
 */
object AdvertManager : DrawAdvertRealize, FeedAdvertRealize,
    BannerAdvertRealize, SplashAdvertRealize, FullVideoAdvertRealize, RecursionRewardRealize {
    /**
     * 广告配置sp
     */
    const val ADVERT_SP_NAME = "advert"

    /**
     * 广告code_id key
     */
    const val CODE_ID_KEY = "code_id"

    /**
     * 第三方投放平台用户id
     */
    const val USER_ID_KEY = "user_id"

    private const val CSJ_APP_ID = "YOUR_CSJ_APP_ID"

    /**
     * 穿山甲普通激励视频code key
     */
    const val CSJ_REWARD_CODE_KEY = "穿山甲"

    /**
     * 穿山甲普通激励视频code id
     */
    var CSJ_REWARD_CODE_ID = "103386562"

    /**
     * 穿山甲全屏视频code key
     */
    const val CSJ_FULL_VIDEO_CODE_KEY = ""

    /**
     * 穿山甲全屏视频code id
     */
    var CSJ_FULL_VIDEO_CODE_ID = ""

    /**
     * 穿山甲信息流code id
     */
    const val CSJ_FEED_CODE_ID = ""

    /**
     * 穿山甲开屏code id
     */
    const val CSJ_SPLASH_CODE_ID = ""

    /**
     * 穿山甲banner code id
     */
    const val CSJ_BANNER_CODE_ID = ""

    /**
     * 穿山甲draw code id
     */
    const val CSJ_DRAW_CODE_ID = ""

    /**
     * 优量汇普通激励视频code key
     */
    const val GDT_REWARD_CODE_KEY = "优量汇"

    /**
     * 优量汇普通激励视频code id
     */
    var GDT_REWARD_CODE_ID = "103386634"

    /**
     * 百青藤普通激励视频code key
     */
    const val BQT_REWARD_CODE_KEY = "百度"

    /**
     * 百青藤普通激励视频code id
     */
    var BQT_REWARD_CODE_ID = "103387078"

    /**
     * 快手普通激励视频code key
     */
    const val KS_REWARD_CODE_KEY = "快手"

    /**
     * 快手普通激励视频code id
     */
    var KS_REWARD_CODE_ID = "103391567"


    /**
     * Builds the config with mediation on, the given debug flag and name, and theme status 0, then
     * starts the SDK. Saved ids are read only in the success callback, so until it fires the
     * in-memory values stay in use.
     */
    fun init(context: Context,debug:Boolean,appName:String) {
        TTAdSdk.init(
            context,
            TTAdConfig.Builder()
                .appId(CSJ_APP_ID)
                .appName(appName)
                .useMediation(true)
                .debug(debug)
                .themeStatus(0)
                .build()
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                val sp=context.getSharedPreferences(ADVERT_SP_NAME, Context.MODE_PRIVATE)
                // A key with no saved entry returns null, so the elvis keeps the current value.
                // For example, with nothing stored under the reward key, CSJ_REWARD_CODE_ID keeps
                // whatever it held before start finished.
                CSJ_REWARD_CODE_ID = sp.getString(CSJ_REWARD_CODE_KEY, null) ?: CSJ_REWARD_CODE_ID
                GDT_REWARD_CODE_ID = sp.getString(GDT_REWARD_CODE_KEY, null) ?: GDT_REWARD_CODE_ID
                BQT_REWARD_CODE_ID = sp.getString(BQT_REWARD_CODE_KEY, null) ?: BQT_REWARD_CODE_ID
                KS_REWARD_CODE_ID = sp.getString(KS_REWARD_CODE_KEY, null) ?: KS_REWARD_CODE_ID
                CSJ_FULL_VIDEO_CODE_ID = sp.getString(CSJ_FULL_VIDEO_CODE_KEY, null) ?: CSJ_FULL_VIDEO_CODE_ID
                // Logs the getCodePlatform result for each of the four reward ids, after they have
                // been reloaded.
                Log.d(
                    logTag,
                    "穿山甲融合SDK初始化成功\n${RewardAdvertRealize.getCodePlatform(CSJ_REWARD_CODE_ID)}\n${
                        RewardAdvertRealize.getCodePlatform(
                            GDT_REWARD_CODE_ID
                        )
                    }\n${RewardAdvertRealize.getCodePlatform(BQT_REWARD_CODE_ID)}\n${
                        RewardAdvertRealize.getCodePlatform(KS_REWARD_CODE_ID)
                    }\n"
                )
            }

            // On failure nothing is reloaded, so the ids keep their defaults or any values set
            // through addServiceCodeId.
            override fun fail(code: Int, s: String) {
                Log.e(logTag, "穿山甲融合SDK初始化失败,code:$code,msg:$s")
            }
        })
    }

    /**
     * 动态请求权限
     */
    fun requestAdvertPermission(context: Context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
    }

    /**
     * 按key保存广告code_id，并更新对应的内存值
     */
    fun addServiceCodeId(
        context: Context,
        key: String,
        value: String,
        apply: Boolean = true
    ): AdvertManager {
        // Uses the same preferences file that the start callback reads, which is how a saved id
        // survives to the next launch.
        val edit = context.getSharedPreferences(ADVERT_SP_NAME, Context.MODE_PRIVATE).edit()
        // An empty value changes nothing in memory or in preferences. For example, passing "" for
        // any key leaves every id and every stored entry as they were.
        if (value.isNotEmpty()) {
            // A key that matches none of the branches updates no field, but its value is still
            // written to preferences below.
            when (key) {
                CSJ_REWARD_CODE_KEY -> CSJ_REWARD_CODE_ID = value
                GDT_REWARD_CODE_KEY -> GDT_REWARD_CODE_ID = value
                BQT_REWARD_CODE_KEY -> BQT_REWARD_CODE_ID = value
                KS_REWARD_CODE_KEY -> KS_REWARD_CODE_ID = value
                CSJ_FULL_VIDEO_CODE_KEY -> CSJ_FULL_VIDEO_CODE_ID = value
            }
            edit.putString(key, value)
        }
        // The editor is local to this call, so it is always applied: every id is saved, whatever
        // apply says.
        edit.apply()
        // Returns the object so calls can be chained, as in addServiceCodeId(ctx, k1,
        // v1).addServiceCodeId(ctx, k2, v2).
        return this
    }

}
