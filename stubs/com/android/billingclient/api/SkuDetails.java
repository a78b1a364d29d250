/* Stand-in for Google Play Billing, which can't be had here; see BillingClient for how it behaves. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the catalog, read from its JSON: productId, type ("inapp"/"subs"), title,
 * price (formatted), price_amount_micros and price_currency_code.
 */
public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    /** The original JSON. */
    public String a() {
        return json;
    }

    /** The formatted price. */
    public String b() {
        return parsed.optString("price");
    }

    /** The price in micros. */
    public long c() {
        return parsed.optLong("price_amount_micros");
    }

    /** The currency code. */
    public String d() {
        return parsed.optString("price_currency_code");
    }

    /** The product id. */
    public String e() {
        return parsed.optString("productId");
    }

    /** The title. */
    public String f() {
        return parsed.optString("title");
    }

    /** The type, "inapp" or "subs". */
    public String g() {
        return parsed.optString("type");
    }
}
