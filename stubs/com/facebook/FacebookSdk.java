/*
 * Stand-in for the Facebook SDK's FacebookSdk (the SDK can't be had here), with the members the
 * project calls: setAutoInitEnabled and setAutoLogAppEventsEnabled set the two flags, the getters
 * read them back, and getClientToken throws while no client token is configured (none is, here).
 * Tests set one with setClientToken. Flag changes are logged under the tag "Facebook".
 */
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    private static boolean autoInit;
    private static boolean autoLogAppEvents;
    private static String clientToken;

    public static void setAutoInitEnabled(boolean enabled) {
        // Here this is kept in memory only, while the real SDK also stores the setting across
        // launches.
        autoInit = enabled;
        Log.i("Facebook", "autoInit " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
        Log.i("Facebook", "autoLogAppEvents " + enabled);
    }

    public static boolean getAutoInitEnabled() {
        return autoInit;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEvents;
    }

    public static String getClientToken() {
        if (clientToken == null) {
            throw new IllegalStateException("No client token configured");
        }
        return clientToken;
    }

    /**
     * Test hook: the token getClientToken returns; null makes it throw again.
     */
    public static void setClientToken(String token) {
        clientToken = token;
    }
}
