// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth), not the real library:
// holds the login-page colours the app sets; no login page is ever shown.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    final boolean switchAccHidden;
    final int navColor;
    final int statusBarColor;
    final int webViewStatusBarColor;

    private AuthUIConfig(Builder b) {
        switchAccHidden = b.switchAccHidden;
        navColor = b.navColor;
        statusBarColor = b.statusBarColor;
        webViewStatusBarColor = b.webViewStatusBarColor;
    }

    public static class Builder {
        private boolean switchAccHidden;
        private int navColor;
        private int statusBarColor;
        private int webViewStatusBarColor;

        public Builder setSwitchAccHidden(boolean hidden) {
            switchAccHidden = hidden;
            return this;
        }

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder setWebViewStatusBarColor(int color) {
            webViewStatusBarColor = color;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
