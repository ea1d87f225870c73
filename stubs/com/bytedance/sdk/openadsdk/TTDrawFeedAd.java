// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A vertical-video feed ad; behaves as TTFeedAd. */
public final class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(View view, AdSlot slot, boolean renderFails) {
        super(view, slot, renderFails);
    }
}
