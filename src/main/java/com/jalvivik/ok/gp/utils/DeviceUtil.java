package com.jalvivik.ok.gp.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Metrics of the display the activity is shown on.
     */
    public static DisplayMetrics getDisplay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which may leave out system bars.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
