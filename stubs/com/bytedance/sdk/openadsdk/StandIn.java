// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Shared helpers of the stand-in (not part of the SDK surface the app sees). */
final class StandIn {
    static final int EMPTY_CODE_ID = 40006;
    static final String EMPTY_CODE_ID_MSG = "empty code id";

    private StandIn() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static boolean blankCodeId(AdSlot slot) {
        return slot.getCodeId() == null || slot.getCodeId().trim().isEmpty();
    }

    /** Runs r the first time view is attached to a window, i.e. when the ad is first on screen. */
    static void onFirstAttach(View view, Runnable r) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
