/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: initialization calls back on the
 * main looper and marks the SDK initialized; calls are logged under the tag "AppLovinSdk".
 *
 * Test hooks (plain static fields, shared by every ad of the stand-in):
 * - failLoads: when true, every ad load fails with a no-fill MaxError (code MaxError.NO_FILL).
 * - adRevenue: the revenue in USD that each loaded ad reports.
 * - failShows: when true, showing a ready rewarded or interstitial ad fails (code
 *   MaxError.DISPLAY_FAILED) and uses the ad up.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";

    public static boolean failLoads = false;
    public static double adRevenue = 0.002;
    public static boolean failShows = false;

    private static AppLovinSdk instance;

    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        Log.i(TAG, "setMediationProvider " + provider);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            Log.i(TAG, "initialized");
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * This only logs here, while the real SDK opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "mediationDebugger opened");
    }
}
