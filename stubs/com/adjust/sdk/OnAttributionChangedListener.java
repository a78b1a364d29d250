/*
 * Stand-in for the Adjust attribution SDK's attribution callback (the SDK can't be had here).
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
