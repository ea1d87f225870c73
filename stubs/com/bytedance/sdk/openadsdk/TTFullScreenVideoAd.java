// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final boolean skipped;
    private FullScreenVideoAdInteractionListener listener;
    private final MediationBaseManager mediationManager = new MediationBaseManager(() -> listener = null);

    TTFullScreenVideoAd(boolean skipped) {
        this.skipped = skipped;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    /** The stand-in has no video to play: showing reports show, completion (or skip) and close at once. */
    public void showFullScreenVideoAd(Activity activity) {
        StandIn.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShow();
            if (skipped) l.onSkippedVideo();
            else l.onVideoComplete();
            l.onAdClose();
        });
    }
}
