/*
 * Base ad callback: show and click default to no-ops, onError is required, with shared failure
 * constants.
 */
package com.dalvatia.advert.base

interface BaseAdvertCallback<O> {
    fun onShow(ad: O){}

    fun onClick(){}

    fun onError(code: Int, msg: String?)

    companion object{
        const val AD_SHOW_ERROR_CODE = -1
        const val AD_SHOW_ERROR_MSG = "广告加载失败!"
    }
}
