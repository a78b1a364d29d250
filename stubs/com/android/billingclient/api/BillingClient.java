/*
 * Stand-in for Google Play Billing, which can't be had here. It answers as for a user who has paid
 * nothing: the catalog and the owned purchases are empty, and a billing flow ends with response
 * code 1 (user canceled) and no purchase. Every answer comes on the main looper.
 *
 * Test hooks (state is static, shared by all clients):
 *   addSkuDetails(SkuDetails)               puts a product in the catalog (its JSON gives its type)
 *   setPurchases(type, Purchase...)         sets the owned purchases of "inapp" or "subs"
 *   setNextFlowResult(code, purchaseState)  the next billing flow ends with that code; for 0 it makes a
 *                                           purchase of the flow's product carrying the builder's
 *                                           account/profile ids, in purchaseState 1 (purchased) or
 *                                           2 (pending), owned from then on
 *   reset()                                 back to the empty, unpaid state
 * Logs under the tag "BillingClient": "launchBillingFlow <code> <purchase json or sku>",
 * "acknowledge <token> <code>" and "consume <token> <code>".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final String TAG = "BillingClient";
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<SkuDetails> catalog = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static int nextFlowCode = 1;
    private static int nextPurchaseState = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        catalog.add(skuDetails);
    }

    public static synchronized void setPurchases(String type, Purchase... purchases) {
        owned(type).clear();
        for (Purchase purchase : purchases) {
            owned(type).add(purchase);
        }
    }

    public static synchronized void setNextFlowResult(int responseCode, int purchaseState) {
        nextFlowCode = responseCode;
        nextPurchaseState = purchaseState;
    }

    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        setNextFlowResult(1, 1);
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> list = owned.get(type);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(type, list);
        }
        return list;
    }

    /**
     * The context is ignored here, while the library uses it to connect to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds here, with code 0, and onBillingServiceDisconnected is never called;
     * the library connects to the Play Store and can report a failed setup or a lost connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                for (SkuDetails details : catalog) {
                    if (details.e().equals(sku) && details.g().equals(params.type)) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), found));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(owned(type));
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), found));
    }

    /**
     * No purchase screen opens and the activity is ignored here, unlike the library. The flow's
     * outcome comes from setNextFlowResult and is put back to canceled (1, 1) right after, so only
     * the one flow that follows a setNextFlowResult call gets its code.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code;
        List<Purchase> purchases = null;
        String logged = params.skuDetails.e();
        synchronized (BillingClient.class) {
            code = nextFlowCode;
            if (code == 0) {
                try {
                    JSONObject json = new JSONObject()
                            .put("productId", params.skuDetails.e())
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", nextPurchaseState)
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("acknowledged", false)
                            .put("obfuscatedAccountId", params.accountId)
                            .put("obfuscatedProfileId", params.profileId);
                    if ("subs".equals(params.skuDetails.g())) {
                        json.put("autoRenewing", true);
                    }
                    Purchase purchase = new Purchase(json.toString());
                    owned(params.skuDetails.g()).add(purchase);
                    purchases = new ArrayList<>();
                    purchases.add(purchase);
                    logged = purchase.b();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            setNextFlowResult(1, 1);
        }
        Log.i(TAG, "launchBillingFlow " + code + " " + logged);
        BillingResult result = new BillingResult(code, code == 0 ? "" : "billing flow ended with " + code);
        List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, updated));
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : owned.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).d().equals(params.purchaseToken)) {
                        try {
                            list.set(i, list.get(i).acknowledged());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        code = 0;
                    }
                }
            }
        }
        Log.i(TAG, "acknowledge " + params.purchaseToken + " " + code);
        BillingResult result = new BillingResult(code, code == 0 ? "" : "unknown purchase token");
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            List<Purchase> list = owned("inapp");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).d().equals(params.purchaseToken)) {
                    list.remove(i);
                    code = 0;
                }
            }
        }
        Log.i(TAG, "consume " + params.purchaseToken + " " + code);
        BillingResult result = new BillingResult(code, code == 0 ? "" : "unknown purchase token");
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas in the library this call is required and build throws without
         * it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
