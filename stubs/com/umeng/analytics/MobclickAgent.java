// Stand-in for the Umeng analytics SDK (com.umeng.analytics), not the real library: events are
// only written to the Android log (tag "MobclickAgent"); nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", "event " + eventId + " " + map);
    }
}
