/*
 * Stand-in for the SafeDK monitoring SDK's logger (the SDK can't be had here): messages are logged
 * under the tag "SafeDK".
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
