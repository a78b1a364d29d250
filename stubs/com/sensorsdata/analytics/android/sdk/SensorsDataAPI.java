/*
 * Stand-in for the Sensors Data analytics SDK (it can't be had here; nothing is sent). Events are
 * logged under the tag "SensorsData" as "eventName {json}", the JSON being the super properties
 * overlaid with the event's own. It keeps an anonymous distinct id (a random UUID kept per install
 * in the "sensorsdata" preferences), the super properties and the event timers; each start begins
 * with no super properties and no timers, and logs "start {options json}".
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class SensorsDataAPI {
    private static final String TAG = "SensorsData";

    private static volatile SensorsDataAPI instance = new SensorsDataAPI(null);

    private final String distinctId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();

    private SensorsDataAPI(String distinctId) {
        this.distinctId = distinctId;
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        SharedPreferences prefs = context.getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        instance = new SensorsDataAPI(id);
        Log.i(TAG, "start " + options);
    }

    /**
     * Null until started.
     */
    public String getDistinctId() {
        return distinctId;
    }

    public void enableLog(boolean enable) {
        Log.i(TAG, "enableLog " + enable);
    }

    /**
     * Merged in: a later value replaces the one under the same key.
     */
    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        merge(all, properties);
        Log.i(TAG, eventName + " " + all);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    public void trackAppInstall() {
        track("AppInstall");
    }

    public synchronized void trackTimerStart(String eventName) {
        timers.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * Tracks the event with event_duration in seconds since its timer started; without a started
     * timer the event is tracked without a duration.
     */
    public synchronized void trackTimerEnd(String eventName) {
        Long start = timers.remove(eventName);
        JSONObject properties = new JSONObject();
        if (start != null) {
            try {
                properties.put("event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            } catch (JSONException ignored) {
            }
        }
        track(eventName, properties);
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
