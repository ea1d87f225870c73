/*
 * Feed ad callback: onSuccess receives the rendered views, and dislike, selection and cancel
 * events default to no-ops.
 */
package com.dalvatia.advert.callback

import android.view.View
import com.dalvatia.advert.base.BaseAdvertCallback

interface FeedAdvertCallback<O> : BaseAdvertCallback<O> {

    fun onSuccess(views: List<View>)

    fun onDislikeShow(){}

    fun onSelected(position: Int, value: String, enforce: Boolean){}

    fun onCancel(){}
}
