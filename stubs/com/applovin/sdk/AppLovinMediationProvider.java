/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: the mediation provider names.
 */
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
