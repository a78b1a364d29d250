/*
 * Sends ad and app events to SensorsData and, as JSON, back to the game. reportOnce records a
 * small fixed set of events only the first time on a device, using a flag in SharedPrefs.
 * reportAdEvent and reportAdError turn MAX ad or error fields into a property map for trackEvent.
 * reportAdToGame builds a JSON payload and sends it to the game as eventCallback. The single
 * instance is created on the first getInstance call.
 */
package app.analytics;

import android.text.TextUtils;
import android.util.Log;

import app.prefs.SharedPrefs;

import cn.net.solvono.sharetracesdk.SDKApplication;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsReporter {

    private static AnalyticsReporter instance;

    private AnalyticsReporter() {
    }

    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReporter.class) {
                if (instance == null) {
                    instance = new AnalyticsReporter();
                }
            }
        }
        return instance;
    }

    public void reportOnce(String event) {
        // The PayPal events are tracked only the first time; all others every time.
        switch (event) {
            case "PayPal_impression":
            case "PayPal_reward_success":
            case "Paypal_client_open":
            case "PayPal_click":
            case "PayPal_reward_show":
            case "Paypal_homepage":
                break;
            default:
                this.trackEvent(event, null);
                return;
        }
        // The flag is stored in the "config" preferences under the event name itself. Once set it
        // is never cleared here, so the event is tracked once across launches.
        if (!SharedPrefs.getBoolean(SDKApplication.application, event)) {
            this.trackEvent(event, null);
            SharedPrefs.putBoolean(SDKApplication.application, event, true);
        }
    }

    /**
     * A null ad means nothing is tracked at all.
     */
    public void reportAdEvent(String event, MaxAd maxAd) {
        if (maxAd == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", maxAd.getFormat().getLabel());
        params.put("displayName", maxAd.getFormat().getDisplayName());
        params.put("adUnitId", maxAd.getAdUnitId());
        params.put("networkName", maxAd.getNetworkName());
        params.put("networkPlacement", maxAd.getNetworkPlacement());
        params.put("placement", maxAd.getPlacement());
        params.put("creativeId", maxAd.getCreativeId());
        params.put("revenue", maxAd.getRevenue());
        this.trackEvent(event, params);
    }

    public void reportAdError(String event, MaxError maxError) {
        if (maxError == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("errorCode", maxError.getCode());
        params.put("message", maxError.getMessage());
        params.put("failureInfo", maxError.getAdLoadFailureInfo());
        this.trackEvent(event, params);
    }

    /**
     * eventName must be non-empty. placementId is sent as media_unit_id.
     */
    public void reportAdToGame(String eventName, String placementType, String placementId, MaxAd maxAd) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("ad_event", eventName);
            params.put("ad_type", placementType);
            params.put("media", "max");
            params.put("media_unit_id", placementId);
            // Network fields are added only for non-request events that carry an ad. Example:
            // ("request", "video", id, null) sends
            // {"ad_event":"request","ad_type":"video","media":"max","media_unit_id":id}.
            if (!"request".equals(eventName) && maxAd != null) {
                params.put("ad_platform", maxAd.getNetworkName());
                params.put("ad_unit_id", maxAd.getNetworkPlacement());
                params.put("ad_revenue", maxAd.getRevenue());
            }
            String message = params.toString();
            Log.d("ShareTraceEventManager", "report::" + message);
            SDKCallbackManager.getInstance().callbackToGame("eventCallback", message);
        } catch (Exception e) {
            Log.d("ShareTraceEventManager", e.getMessage());
        }
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null or empty map tracks the bare event with no properties.
        if (params == null || params.isEmpty()) {
            SensorsDataAPI.sharedInstance().track(eventName);
            return;
        }
        JSONObject properties = new JSONObject(params);
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
}
