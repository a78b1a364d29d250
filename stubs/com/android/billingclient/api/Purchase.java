/* Stand-in for Google Play Billing, which can't be had here; see BillingClient for how it behaves. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase, read from its JSON: productIds (or productId), purchaseState (1 purchased, 2 pending),
 * purchaseToken, purchaseTime, acknowledged, obfuscatedAccountId, obfuscatedProfileId and, for a
 * subscription, autoRenewing.
 */
public class Purchase {
    private final String json;
    private final JSONObject parsed;

    public Purchase(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    /** The original JSON. */
    public String b() {
        return json;
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int c() {
        return parsed.optInt("purchaseState");
    }

    /** The purchase token. */
    public String d() {
        return parsed.optString("purchaseToken");
    }

    /** Whether the purchase is acknowledged. */
    public boolean g() {
        return parsed.optBoolean("acknowledged");
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray ids = parsed.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (parsed.has("productId")) {
            skus.add(parsed.optString("productId"));
        }
        return skus;
    }

    /** Null when the purchase carries neither id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = parsed.optString("obfuscatedAccountId", null);
        String profileId = parsed.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    /** A copy of this purchase marked acknowledged. */
    Purchase acknowledged() throws JSONException {
        return new Purchase(new JSONObject(json).put("acknowledged", true).toString());
    }
}
