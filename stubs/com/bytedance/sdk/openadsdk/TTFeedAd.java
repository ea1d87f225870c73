// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

/**
 * A feed ad. It is a template (express) ad when its slot accepted an express view width above 0;
 * otherwise the app draws it itself from getTitle() and registerViewForInteraction. The stand-in
 * has no creative, so the title is the slot's code id and the express view is a plain View.
 */
public class TTFeedAd implements TTNativeAd {
    private final View view;
    private final float width;
    private final float height;
    private final String title;
    private final MediationNativeManager mediationManager;
    private final boolean renderFails;
    private MediationExpressRenderListener expressRenderListener;
    private TTNativeAd.AdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTFeedAd(View view, AdSlot slot, boolean renderFails) {
        this.view = view;
        this.renderFails = renderFails;
        width = slot.getExpressWidth();
        height = slot.getExpressHeight();
        title = slot.getCodeId();
        mediationManager = new MediationNativeManager(width > 0);
        if (mediationManager.isExpress()) {
            view.setOnClickListener(v -> {
                MediationExpressRenderListener l = expressRenderListener;
                if (l != null) l.onAdClick();
            });
            StandIn.onFirstAttach(view, () -> {
                MediationExpressRenderListener l = expressRenderListener;
                if (l != null) l.onAdShow();
            });
        }
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public MediationNativeManager getMediationManager() {
        return mediationManager;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        expressRenderListener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void render() {
        StandIn.post(() -> {
            MediationExpressRenderListener l = expressRenderListener;
            if (l != null && renderFails) l.onRenderFail(view, "render failed", StandIn.RENDER_FAIL_CODE);
            else if (l != null) l.onRenderSuccess(view, width, height, mediationManager.isExpress());
        });
    }

    public String getTitle() {
        return title;
    }

    /**
     * For self-drawn ads: clicks on clickViews / creativeViews and the first showing of container
     * are reported to listener.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           TTNativeAd.AdInteractionListener listener) {
        interactionListener = listener;
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> {
                TTNativeAd.AdInteractionListener l = interactionListener;
                if (l != null) l.onAdClicked(clicked, this);
            });
        }
        for (View v : creativeViews) {
            v.setOnClickListener(clicked -> {
                TTNativeAd.AdInteractionListener l = interactionListener;
                if (l != null) l.onAdCreativeClick(clicked, this);
            });
        }
        StandIn.onFirstAttach(container, () -> {
            TTNativeAd.AdInteractionListener l = interactionListener;
            if (l != null) l.onAdShow(this);
        });
    }

    public void destroy() {
        expressRenderListener = null;
        interactionListener = null;
        dislikeCallback = null;
    }
}
