/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: an ad filled by the stand-in,
 * served by the "AppLovin" network, with the revenue set by AppLovinSdk.adRevenue at load time.
 */
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdk;

public class MaxAd {
    private static int creatives;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.creativeId = "creative_" + (++creatives);
        this.revenue = AppLovinSdk.adRevenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * Fixed here; real MAX returns whichever mediated network served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return "applovin_" + adUnitId;
    }

    /**
     * Ads here are shown without a named placement.
     */
    public String getPlacement() {
        return "";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }
}
