/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: the ad formats.
 */
package com.applovin.mediation;

/**
 * Real MAX also defines MREC, LEADER and NATIVE.
 */
public class MaxAdFormat {
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL", "Interstitial");
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner");

    private final String label;
    private final String displayName;

    private MaxAdFormat(String label, String displayName) {
        this.label = label;
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }
}
