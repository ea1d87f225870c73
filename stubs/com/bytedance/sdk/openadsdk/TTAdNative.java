// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads stand-in ads: every request for a non-blank code id is filled (adCount ads for list
 * requests), answered on the main thread; a blank code id is answered with onError. A code id
 * ending in -no-fill gets no reward video (onError 20001), one ending in -last-render-fails gets a
 * batch whose last ad fails to render, one ending in -skipped gets a video that the user skips.
 */
public final class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        @Deprecated
        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        @Deprecated
        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTNativeExpressAd(new View(context), slot.getExpressWidth(), slot.getExpressHeight(), StandIn.failsRender(slot, i)));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG);
                return;
            }
            List<TTDrawFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTDrawFeedAd(new View(context), slot, StandIn.failsRender(slot, i)));
            }
            listener.onDrawFeedAdLoad(ads);
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTFeedAd(new View(context), slot, StandIn.failsRender(slot, i)));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(StandIn.endsWith(slot, StandIn.SKIPPED));
            listener.onFullScreenVideoAdLoad(ad);
            // Both cached callbacks fire straight after the load callback here, while the real SDK
            // calls them only once the video has finished downloading.
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG);
                return;
            }
            if (StandIn.endsWith(slot, StandIn.NO_FILL)) {
                listener.onError(StandIn.NO_FILL_CODE, "no fill");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(StandIn.endsWith(slot, StandIn.SKIPPED));
            listener.onRewardVideoAdLoad(ad);
            // As with full-screen video, the cached callbacks come at once, with no download
            // behind them.
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /** Answered on the next main-loop turn, so always within timeoutMs. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        StandIn.post(() -> {
            if (StandIn.blankCodeId(slot)) {
                listener.onSplashLoadFail(new CSJAdError(StandIn.EMPTY_CODE_ID, StandIn.EMPTY_CODE_ID_MSG));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(new View(context));
            listener.onSplashLoadSuccess(ad);
            // Render success follows load success in the same turn, and the ad's view is a plain
            // View with nothing drawn in it.
            listener.onSplashRenderSuccess(ad);
        });
    }
}
