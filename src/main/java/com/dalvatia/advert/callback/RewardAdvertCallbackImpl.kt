/*
 * Forwards every RewardAdvertCallback event unchanged to the wrapped callback. The class is open,
 * so a subclass can override single events while the others still pass through.
 */
package com.dalvatia.advert.callback

open class RewardAdvertCallbackImpl<B, O>(val callback: RewardAdvertCallback<B, O>) : RewardAdvertCallback<B, O> {
    override fun onSucceed(b: B?) {
        callback.onSucceed(b)
    }

    override fun onError(code: Int, msg: String?) {
        callback.onError(code, msg)
    }

    override fun onShow(ad: O) {
        callback.onShow(ad)
    }

    override fun onClick() {
        callback.onClick()
    }

    override fun onClose() {
        callback.onClose()
    }

    override fun onAdLoadFinish() {
        callback.onAdLoadFinish()
    }
}
