/*
 * Reward ad callback: onSucceed gets a nullable B, close and load-finish default to no-ops, and
 * there are verification-failure constants.
 */
package com.dalvatia.advert.callback

import com.dalvatia.advert.base.BaseAdvertCallback

interface RewardAdvertCallback<B, O> : BaseAdvertCallback<O> {

    fun onSucceed(b: B?)

    fun onClose(){}

    fun onAdLoadFinish() {}

    companion object{
        const val REWARD_VERIFY_FAIL_CODE = -2
        const val REWARD_VERIFY_FAIL_MSG = "奖励验证失败!"
    }
}
