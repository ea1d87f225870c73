// Stand-in for the Tencent COS Android SDK, not the real library: the app subclasses it to
// hand out credentials; getCredentials() asks fetchNewCredentials() each time.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    public QCloudLifecycleCredentials getCredentials() {
        return fetchNewCredentials();
    }
}
