package com.dalvatia.advert.base

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ComponentActivity
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

/**
 * Draws a self-rendered (non-template) feed ad in code: a vertical LinearLayout holding the ad's
 * title, registered with the ad so its clicks and first showing reach listener.
 */
object CustomFeedView {

    fun getFeedAdFromFeedInfo(
        ad: TTFeedAd,
        activity: ComponentActivity,
        listener: TTNativeAd.AdInteractionListener
    ): View {
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = ad.title })
        }
        ad.registerViewForInteraction(root, listOf<View>(root), emptyList(), listener)
        return root
    }
}
