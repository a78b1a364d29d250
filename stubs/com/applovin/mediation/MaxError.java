/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: a failed load or show.
 */
package com.applovin.mediation;

public class MaxError {
    /** No ad to fill the request (every load fails so while AppLovinSdk.failLoads is set). */
    public static final int NO_FILL = 204;
    /** showAd was called on an ad that is not ready. */
    public static final int AD_NOT_READY = -1;
    /** A ready ad failed to show (every show does so while AppLovinSdk.failShows is set). */
    public static final int DISPLAY_FAILED = -4205;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return "AppLovin: " + message;
    }

    /**
     * The networks tried, here only the one.
     */
    public String getWaterfall() {
        // Real MAX returns a MaxAdWaterfallInfo here, not text.
        return "AppLovin";
    }
}
