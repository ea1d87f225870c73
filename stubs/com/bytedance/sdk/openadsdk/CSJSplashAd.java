// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * A splash ad whose view is a plain View. The stand-in has nothing to display, so once the view
 * is first on screen it reports the show and then, on the next main-loop turn, the close.
 */
public final class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** closeType reported when the splash ends by itself. */
    static final int CLOSE_TYPE_ENDED = 1;

    private final View view;
    private SplashAdListener listener;
    private final MediationBaseManager mediationManager = new MediationBaseManager(() -> listener = null);

    CSJSplashAd(View view) {
        this.view = view;
        view.setOnClickListener(v -> {
            SplashAdListener l = listener;
            if (l != null) l.onSplashAdClick(this);
        });
        StandIn.onFirstAttach(view, () -> {
            SplashAdListener l = listener;
            if (l == null) return;
            l.onSplashAdShow(this);
            StandIn.post(() -> {
                SplashAdListener l2 = listener;
                if (l2 != null) l2.onSplashAdClose(this, CLOSE_TYPE_ENDED);
            });
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return view;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}
