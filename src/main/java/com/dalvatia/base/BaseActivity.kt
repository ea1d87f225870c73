/*
 * Base activity that locks the screen to portrait and keeps ActivityStackManager in step with the
 * lifecycle, adding each instance on create and removing it on destroy.
 */
package com.dalvatia.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.dalvatia.common.ActivityStackManager

open class BaseActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOrientation()
        ActivityStackManager.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.removeActivity(this, false)
    }

    /**
     * Subclasses override this to pick another orientation; it runs in onCreate right after super.
     */
    open fun setOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
