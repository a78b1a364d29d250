/*
 * Wraps GaClient so that every logging call does nothing until init has run with a non-empty key
 * and secret. The log methods send plain events, "event:param" pairs, or events whose parameters
 * are flattened into the event name. The single instance is created on the first getInstance call.
 */
package app.analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.model.ConfigurationModel;

import analytics.ga.client.GaClient;

import java.util.Map;

public class GaEventTracker {

    private static GaEventTracker instance;

    // Set once the GA key and secret are configured and the client is initialized.
    private boolean enabled = false;

    private GaEventTracker() {
    }

    public static GaEventTracker getInstance() {
        if (GaEventTracker.instance == null) {
            synchronized (GaEventTracker.class) {
                if (GaEventTracker.instance == null) {
                    GaEventTracker.instance = new GaEventTracker();
                }
            }
        }
        return GaEventTracker.instance;
    }

    /**
     * A missing key or secret returns early, leaves enabled false and makes no GaClient calls, so
     * later logging does nothing.
     */
    public void init(ConfigurationModel.ProjectBean projectBean, Activity activity) {
        String key = projectBean.getGaKey();
        String secret = projectBean.getGaSecret();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            return;
        }
        GaClient.setAnonymousUsageEnabled(true);
        GaClient.setAnalyticsEnabled(true);
        GaClient.setDeviceInfoEnabled(true);
        GaClient.init(activity, key, secret);

        enabled = true;
    }

    public void logEvent(String event) {
        if (!enabled)
            return;
        GaClient.logEvent(event);
        Log.d("ShareTraceGAEvent", event);
    }

    /**
     * Both parts must be non-empty; otherwise the event is dropped.
     */
    public void logEventPair(String event, String param) {
        if (!enabled)
            return;

        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (TextUtils.isEmpty(param)) {
            return;
        }
        GaClient.logEvent(event + ":" + param);
        Log.d("ShareTraceGAEvent", event + "::" + param);
    }

    public void logEventWithParams(String event, Map<String, Object> params) {
        if (!enabled)
            return;

        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (params == null || params.isEmpty()) {
            GaClient.logEvent(event);
            return;
        }

        // Purchase events lose purchase_type, and purchase_fail also loses purchase_scene. This
        // changes the caller's own map, which is also the map passed to GaClient.
        if (event.startsWith("purchase")) {
            params.remove("purchase_type");
            if ("purchase_fail".equals(event)) {
                params.remove("purchase_scene");
            }
        }
        // Example: "level" with {id=3} becomes "level:id_3"; with more entries the order follows
        // the map's iteration order.
        StringBuilder gaBuilder = new StringBuilder(event);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            gaBuilder.append(":").append(entry.getKey()).append("_").append(entry.getValue());
        }
        String gType = gaBuilder.toString();
        Log.d("ShareTraceGAEvent", gType);
        GaClient.logEventWithParams(gType, params);
    }
}
