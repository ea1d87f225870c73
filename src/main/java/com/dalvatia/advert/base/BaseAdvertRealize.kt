/*
 * Helpers that ad loaders inherit as default methods: a log tag, dp-to-px conversion, real screen
 * width, and a hook that runs code when an activity is destroyed. Loaders use these to size ad
 * slots and to release ads with the activity.
 */
package com.dalvatia.advert.base

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

interface BaseAdvertRealize {

    val logTag: String get() = "AdvertManager"

    //dp转px
    fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: for example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (dpValue * scale + 0.5f).toInt()
    }

    //获取屏幕真实宽度
    fun getScreenWidth(activity: Activity):Int{
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize reports the full display size, including system decoration areas, in the
        // current orientation.
        wm.defaultDisplay.getRealSize(point)
        return point.x
    }

    /**
     * 在activity销毁时,自动执行runnable代码
     */
    fun activityOnDestroy(activity: ComponentActivity, runnable: Runnable){
        val lifecycleEventObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                runnable.run()
            }
        }
        // Each call adds its own observer, so every registered runnable runs on destroy.
        activity.lifecycle.addObserver(lifecycleEventObserver)
    }

}
