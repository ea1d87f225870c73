package com.dalvatia.ui.main

import java.lang.ref.WeakReference

/**
 * Holds the activity only weakly, so a destroyed activity can be collected and later calls do
 * nothing.
 */
object MainActivityManager {
    var mainActivityWeakReference: WeakReference<MainActivity>? = null

    fun setMainActivity(activity: MainActivity?) {
        mainActivityWeakReference = WeakReference<MainActivity>(activity)
    }

    /**
     * Does nothing if no activity was set or it has been collected.
     */
    fun selectTab(screen: MainActivity.Screen) {
        mainActivityWeakReference?.get()?.selectFragment(screen)
    }
}
