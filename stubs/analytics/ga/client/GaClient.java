/*
 * Stand-in for the GA analytics client (it can't be had here; nothing is sent). Calls are logged
 * under the tag "GaClient": "init key=... anonymousUsage=... analytics=... deviceInfo=...",
 * "event" for logEvent and "event {params json}" for logEventWithParams.
 */
package analytics.ga.client;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class GaClient {
    private static final String TAG = "GaClient";

    private static boolean anonymousUsage;
    private static boolean analytics;
    private static boolean deviceInfo;

    public static void setAnonymousUsageEnabled(boolean enabled) {
        anonymousUsage = enabled;
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        analytics = enabled;
    }

    public static void setDeviceInfoEnabled(boolean enabled) {
        deviceInfo = enabled;
    }

    public static void init(Context context, String key, String secret) {
        Log.i(TAG, "init key=" + key + " anonymousUsage=" + anonymousUsage + " analytics=" + analytics
                + " deviceInfo=" + deviceInfo);
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEventWithParams(String event, Map<String, Object> params) {
        Log.i(TAG, event + " " + new JSONObject(params));
    }
}
