// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

/** A template ad: its view is a plain View (the stand-in has no creative to draw). */
public final class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final View view;
    private final float width;
    private final float height;
    private final MediationNativeManager mediationManager = new MediationNativeManager(true);
    private final boolean renderFails;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(View view, float width, float height, boolean renderFails) {
        this.view = view;
        this.renderFails = renderFails;
        this.width = width;
        this.height = height;
        view.setOnClickListener(v -> {
            ExpressAdInteractionListener l = listener;
            if (l != null) l.onAdClicked(v, 0);
        });
        StandIn.onFirstAttach(view, () -> {
            ExpressAdInteractionListener l = listener;
            if (l != null) l.onAdShow(view, 0);
        });
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    public MediationNativeManager getMediationManager() {
        return mediationManager;
    }

    public void render() {
        StandIn.post(() -> {
            ExpressAdInteractionListener l = listener;
            if (l != null && renderFails) l.onRenderFail(view, "render failed", StandIn.RENDER_FAIL_CODE);
            else if (l != null) l.onRenderSuccess(view, width, height);
        });
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
    }
}
