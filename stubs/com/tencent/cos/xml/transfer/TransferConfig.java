// Stand-in for the Tencent COS Android SDK, not the real library: transfer settings (the app
// sets none).
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    private TransferConfig() {
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
