/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: told of each paid impression.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
