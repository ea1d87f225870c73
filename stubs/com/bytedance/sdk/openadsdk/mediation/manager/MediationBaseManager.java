// Stand-in for the ByteDance CSJ (Pangle) ad SDK mediation part, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** Mediation handle of a loaded ad; destroy() releases the ad's listener. */
public class MediationBaseManager {
    private Runnable onDestroy;

    public MediationBaseManager(Runnable onDestroy) {
        this.onDestroy = onDestroy;
    }

    public void destroy() {
        if (onDestroy != null) {
            onDestroy.run();
            onDestroy = null;
        }
    }
}
