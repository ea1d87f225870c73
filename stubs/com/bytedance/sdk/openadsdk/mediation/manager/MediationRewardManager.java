// Stand-in for the ByteDance CSJ (Pangle) ad SDK mediation part, not the real library: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationRewardManager extends MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm = new MediationAdEcpmInfo("0");

    public MediationRewardManager(Runnable onDestroy) {
        super(onDestroy);
    }

    /** The stand-in's ads are not sold, so the shown ad's eCPM is 0. */
    public MediationAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }
}
