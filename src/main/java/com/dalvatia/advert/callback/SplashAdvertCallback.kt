/*
 * Splash ad callback that adds a required onSuccess with the ad view and a required onClose.
 */
package com.dalvatia.advert.callback

import android.view.View
import com.dalvatia.advert.base.BaseAdvertCallback

interface SplashAdvertCallback<O>: BaseAdvertCallback<O> {

    fun onSuccess(view: View)

    fun onClose()
}
