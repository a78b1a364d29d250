/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: the banner view listener.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
