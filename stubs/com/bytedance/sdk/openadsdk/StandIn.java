// Stand-in for the ByteDance CSJ (Pangle) ad SDK, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Shared helpers of the stand-in (not part of the SDK surface the app sees). */
final class StandIn {
    static final int EMPTY_CODE_ID = 40006;
    static final String EMPTY_CODE_ID_MSG = "empty code id";
    /** Code id endings that stand for a slot's outcome: no ad, a last ad of a batch that fails to render, a skipped video. */
    static final String NO_FILL = "-no-fill", LAST_RENDER_FAILS = "-last-render-fails", SKIPPED = "-skipped";
    static final int NO_FILL_CODE = 20001, RENDER_FAIL_CODE = 107;

    private StandIn() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static boolean blankCodeId(AdSlot slot) {
        return slot.getCodeId() == null || slot.getCodeId().trim().isEmpty();
    }

    static boolean endsWith(AdSlot slot, String ending) {
        return slot.getCodeId() != null && slot.getCodeId().endsWith(ending);
    }

    static boolean failsRender(AdSlot slot, int i) {
        return i == slot.getAdCount() - 1 && endsWith(slot, LAST_RENDER_FAILS);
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
