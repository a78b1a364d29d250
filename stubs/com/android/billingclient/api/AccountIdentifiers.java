/* Stand-in for Google Play Billing, which can't be had here; see BillingClient for how it behaves. */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String accountId;
    private final String profileId;

    AccountIdentifiers(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    /** The obfuscated account id. */
    public String a() {
        return accountId;
    }

    /** The obfuscated profile id. */
    public String b() {
        return profileId;
    }
}
