/*
 * Stand-in for the Adjust attribution SDK (it can't be had here; nothing is sent). With no ad
 * click to attribute, every install is organic: the onCreate that first makes the install's adid
 * (a random id kept in the "adjust" preferences) hands the config's listener, on the main looper,
 * an attribution with network "Organic" (and a NaN cost when costs were asked for); later starts
 * hand it nothing, as the attribution has not changed. Calls are logged under the tag "Adjust"
 * as "call key=value ...". Tests hand in other attribution with deliverAttribution.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;

    /**
     * Unlike the real Adjust SDK, this contacts no server; the adid is a local random id.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        boolean firstStart = id == null;
        if (firstStart) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", id).apply();
        }
        config = adjustConfig;
        adid = id;
        Log.i(TAG, "onCreate token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " needsCost=" + adjustConfig.needsCost + " logLevel=" + adjustConfig.logLevel);
        if (firstStart) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = "Organic";
            attribution.costAmount = adjustConfig.needsCost ? Double.NaN : null;
            deliverAttribution(attribution);
        }
    }

    /**
     * Test hook: hands the given attribution (null too) to the started config's listener on the
     * main looper.
     */
    public static void deliverAttribution(AdjustAttribution attribution) {
        AdjustConfig target = config;
        if (target == null || target.attributionListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "attribution " + attribution);
            target.attributionListener.onAttributionChanged(attribution);
        });
    }

    /**
     * Null until onCreate.
     */
    public static String getAdid() {
        return adid;
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    /**
     * Only logs; the real Adjust SDK queues the event and sends it to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency);
    }
}
