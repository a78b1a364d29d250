/* Stand-in for Google Play Billing, which can't be had here; see BillingClient for how it behaves. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
