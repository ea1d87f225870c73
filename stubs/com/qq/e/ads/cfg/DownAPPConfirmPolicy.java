// Stand-in for the Tencent GDT ad SDK, not the real library: only the members this app calls.
package com.qq.e.ads.cfg;

/** Whether download ads ask for a second confirmation. */
public enum DownAPPConfirmPolicy {
    NOConfirm
}
