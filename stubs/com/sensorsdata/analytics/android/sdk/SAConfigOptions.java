/*
 * Stand-in for the Sensors Data analytics SDK's start options (the SDK can't be had here). It
 * only holds what it is given; toString is the JSON that SensorsDataAPI logs on start.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SAConfigOptions {
    private final Map<String, Object> options = new LinkedHashMap<>();

    public SAConfigOptions(String serverUrl) {
        options.put("server_url", serverUrl);
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        options.put("auto_track_type", type);
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        options.put("track_crash", true);
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        options.put("log", enable);
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        options.put("flush_bulk_size", size);
        return this;
    }

    public SAConfigOptions setFlushInterval(int millis) {
        options.put("flush_interval", millis);
        return this;
    }

    public SAConfigOptions enableGzip(boolean gzip) {
        options.put("gzip", gzip);
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(options).toString();
    }
}
