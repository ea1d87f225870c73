// Stand-in for the Alipay payment SDK (com.alipay.sdk.app), not the real library. This build has
// no Alipay client, so no payment can be made: payV2 always answers unpaid, resultStatus "6001"
// (cancelled by the user) with a memo saying why.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available in this build; nothing was paid");
        result.put("result", "");
        return result;
    }
}
