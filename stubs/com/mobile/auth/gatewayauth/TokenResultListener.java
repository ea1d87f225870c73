// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth), not the real library:
// the listener the helper reports to.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String data);

    void onTokenFailed(String data);
}
