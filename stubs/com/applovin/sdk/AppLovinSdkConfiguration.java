/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: the configuration handed to the
 * initialization callback. The callers read nothing from it.
 */
package com.applovin.sdk;

/**
 * Empty here, while the real configuration has getters such as getCountryCode.
 */
public class AppLovinSdkConfiguration {
}
