// Stand-in for the ByteDance CSJ (Pangle) ad SDK mediation part, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

/** Mediation options of an AdSlot: mute flag and per-network extra objects, kept as given. */
public final class MediationAdSlot {
    private final boolean muted;
    private final Map<String, Object> extraObjects;

    private MediationAdSlot(Builder b) {
        muted = b.muted;
        extraObjects = new HashMap<>(b.extraObjects);
    }

    public static final class Builder {
        private boolean muted;
        private final Map<String, Object> extraObjects = new HashMap<>();

        public Builder setExtraObject(String key, Object value) {
            extraObjects.put(key, value);
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
