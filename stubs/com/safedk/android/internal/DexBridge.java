/*
 * Stand-in for the SafeDK monitoring SDK's application hook (the SDK can't be had here): it logs
 * "appClassOnCreateBefore <application class>" under the tag "SafeDK".
 */
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
    }
}
