/*
 * Stand-in for the AppsFlyer attribution SDK's conversion callback (the SDK can't be had here).
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String errorMessage);
}
