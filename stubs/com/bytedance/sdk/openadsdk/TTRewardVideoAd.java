// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import java.util.UUID;

public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        @Deprecated
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /** Bundle key of the unique id of one granted reward (passed on by the app in onSucceed). */
    public static final String KEY_TRANS_ID = "transId";

    private final boolean skipped;
    private RewardAdInteractionListener listener;
    private final MediationRewardManager mediationManager = new MediationRewardManager(() -> listener = null);

    TTRewardVideoAd(boolean skipped) {
        this.skipped = skipped;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationRewardManager getMediationManager() {
        return mediationManager;
    }

    /**
     * The stand-in has no video to play: showing reports the whole watch at once, a valid reward
     * (rewardType 0) carrying a fresh trans id, then the close; a skipped video reports show, skip, close.
     */
    public void showRewardVideoAd(Activity activity) {
        StandIn.post(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShow();
            if (skipped) {
                l.onSkippedVideo();
                l.onAdClose();
                return;
            }
            l.onVideoComplete();
            Bundle extraInfo = new Bundle();
            extraInfo.putString(KEY_TRANS_ID, UUID.randomUUID().toString());
            l.onRewardArrived(true, 0, extraInfo);
            l.onAdClose();
        });
    }
}
