/*
 * Stand-in for the Facebook SDK's settings class (the SDK can't be had here), under the names the
 * project calls: V and U set the auto-init and auto-log-app-events flags, v and d read them back,
 * and i is the client token, which throws while none is configured (none is, here). Tests set one
 * with setClientToken. Flag changes are logged under the tag "Facebook".
 */
package com.facebook;

import android.util.Log;

public class b0 {
    private static boolean autoInit;
    private static boolean autoLogAppEvents;
    private static String clientToken;

    public static void V(boolean enabled) {
        autoInit = enabled;
        Log.i("Facebook", "autoInit " + enabled);
    }

    public static void U(boolean enabled) {
        autoLogAppEvents = enabled;
        Log.i("Facebook", "autoLogAppEvents " + enabled);
    }

    public static boolean v() {
        return autoInit;
    }

    public static boolean d() {
        return autoLogAppEvents;
    }

    public static String i() {
        if (clientToken == null) {
            throw new IllegalStateException("No client token configured");
        }
        return clientToken;
    }

    /**
     * Test hook: the token i() returns; null makes it throw again.
     */
    public static void setClientToken(String token) {
        clientToken = token;
    }
}
