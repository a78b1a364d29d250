/*
 * Stand-in for the AppsFlyer attribution SDK (it can't be had here; nothing is sent). With no ad
 * click to attribute, every install is organic: start delivers, on the main looper,
 * {"af_status":"Organic","is_first_launch":true} the first time per install (kept in the
 * "appsflyer" preferences) and is_first_launch false later. Calls are logged under the tag
 * "AppsFlyer" as "call value". Tests hand in other outcomes with setNextConversionData,
 * failNextStart and reportAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private static Map<String, Object> nextConversionData;
    private static String nextFailure;

    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the next start delivers this data, as given, instead of the organic data.
     */
    public static void setNextConversionData(Map<String, Object> data) {
        nextConversionData = data;
    }

    /**
     * Test hook: the next start fails with onConversionDataFail(message).
     */
    public static void failNextStart(String message) {
        nextFailure = message;
    }

    /**
     * Test hook: reports onAttributionFailure(message) to the listener on the main looper.
     */
    public static void reportAttributionFailure(String message) {
        AppsFlyerConversionListener target = INSTANCE.listener;
        post(() -> {
            Log.i(TAG, "attributionFailure " + message);
            if (target != null) {
                target.onAttributionFailure(message);
            }
        });
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    /**
     * A failed start leaves the first launch unreported, so the next start is still the first.
     */
    public void start(Context context) {
        AppsFlyerConversionListener target = listener;
        String failure = nextFailure;
        Map<String, Object> data = nextConversionData;
        nextFailure = null;
        nextConversionData = null;
        if (failure != null) {
            post(() -> {
                Log.i(TAG, "conversionFail " + failure);
                if (target != null) {
                    target.onConversionDataFail(failure);
                }
            });
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        if (data == null) {
            data = new LinkedHashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
        }
        Map<String, Object> conversion = data;
        post(() -> {
            // This is only logged here, while the real SDK gets conversion data from AppsFlyer's
            // servers.
            Log.i(TAG, "conversion " + new JSONObject(conversion));
            if (target != null) {
                target.onConversionDataSuccess(conversion);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
