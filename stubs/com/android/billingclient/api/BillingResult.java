/* Stand-in for Google Play Billing, which can't be had here; see BillingClient for how it behaves. */
package com.android.billingclient.api;

/** A response code (0 ok, 1 user canceled, 7 item already owned, 8 item not owned) and a debug message. */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
