// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth), not the real library.
// This build has no carrier gateway, so one-key login is unavailable: the environment check and
// every token request answer onTokenFailed (on the main thread) with a TokenRet JSON whose code
// CODE_ENV_UNAVAILABLE says so, which sends the app to its code-login path. No login page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    /** Code reported when one-key login cannot be used on this device/build. */
    public static final String CODE_ENV_UNAVAILABLE = "600025";

    private final TokenResultListener listener;
    private String sdkInfo;
    private boolean expandCheckedScope;
    private boolean closeReturnBack;
    private boolean protocolChecked;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    public void closeAuthPageReturnBack(boolean close) {
        closeReturnBack = close;
    }

    public void setProtocolChecked(boolean checked) {
        protocolChecked = checked;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void checkEnvAvailable(int serviceType) {
        reportUnavailable();
    }

    public void getLoginToken(Context context, int timeout) {
        reportUnavailable();
    }

    /** No login page is ever open, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private void reportUnavailable() {
        final String json = new TokenRet(CODE_ENV_UNAVAILABLE, null,
                "One-key login is not available on this device").toJson();
        new Handler(Looper.getMainLooper()).post(() -> listener.onTokenFailed(json));
    }
}
