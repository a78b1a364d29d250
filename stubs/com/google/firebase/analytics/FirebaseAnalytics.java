/*
 * Stand-in for Firebase Analytics (it can't be had here; nothing is sent). Each event is logged
 * under the tag "Firebase" as "eventName key=value ..." with the params' keys in sorted order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * No check here drops invalid event names, unlike Firebase, which does.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder message = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                message.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("Firebase", message.toString());
    }
}
