/*
 * Keeps activities in the order added, without duplicates, so the newest unfinished one can be
 * found and others closed.
 */
package com.dalvatia.common

import android.app.Activity

/**
 * Activity 栈管理
 */
object ActivityStackManager {

    private val activities = mutableListOf<Activity>()

    /**
     * JvmName stops this getter clashing with getTopActivity on the JVM.
     */
    val topActivity: Activity?
        @JvmName("currentTopActivity") get() = activities.lastOrNull { !it.isFinishing }

    fun getTopActivity(): Activity? = topActivity

    fun addActivity(activity: Activity) {
        if (activity !in activities) activities.add(activity)
    }

    fun removeActivity(activity: Activity, finish: Boolean) {
        activities.remove(activity)
        if (finish && !activity.isFinishing) activity.finish()
    }

    /**
     * filter builds a copy first, so removing activities during forEach is allowed.
     */
    fun finishAllExcept(cls: Class<out Activity>) {
        activities.filter { it.javaClass != cls }.forEach { removeActivity(it, true) }
    }
}
