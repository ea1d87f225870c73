// Stand-in for the Tencent COS Android SDK, not the real library: temporary credentials
// with a validity window.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
