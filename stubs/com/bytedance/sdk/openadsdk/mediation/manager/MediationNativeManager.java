// Stand-in for the ByteDance CSJ (Pangle) ad SDK mediation part, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** Mediation handle of a native ad; tells whether it is a template (express) ad. */
public final class MediationNativeManager {
    private final boolean express;

    public MediationNativeManager(boolean express) {
        this.express = express;
    }

    public boolean isExpress() {
        return express;
    }
}
