/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: sizes computed from the display.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppLovinSdkUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A tablet's smallest screen width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600;
    }
}
