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
     * Does nothing if no activity was set or it has been collected. The JS bridge calls this off
     * the main thread, so the switch is posted to the activity's UI thread.
     */
    fun selectTab(screen: MainActivity.Screen) {
        mainActivityWeakReference?.get()?.let { it.runOnUiThread { it.selectFragment(screen) } }
    }
}
