package cn.net.solvono.sharetracesdk.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.net.solvono.sharetracesdk.CoreSDK;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import tracking.revenue.report.RevenueReporter;

import app.mainthread.MainThreadHandler;
import app.analytics.AnalyticsReporter;
import app.analytics.GaEventTracker;
import support.sdk.common.util.executor.AppExecutors;
import app.prefs.SharedPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareTracePayManager {
    private static final String TAG = "ShareTracePayManager";
    /**
     * Created on the first getInstance call and kept in a static field, so every caller shares one
     * billing client and one set of purchase state.
     */
    private static ShareTracePayManager instance;
    /**
     * Null until init runs; every method that touches it, including getProducts and the private
     * helpers, relies on init having run first.
     */
    private BillingClient mBillingClient;
    /**
     * Held from init for the package name, the "gaid" preference reads and launching the billing
     * flow in createOrder.
     */
    private Activity activity;
    /**
     * Rewritten for every purchase getSubState looks at, so with purchases A (auto-renewing) then
     * B (not) it ends false even though A is still listed in subIDs.
     */
    private boolean subsAvailable = false;  //当前用户是否有订阅。
    /**
     * Set in init just before the client is built, so it means init was called, not that the
     * billing connection succeeded.
     */
    private boolean initSuccess = false;
    /**
     * Set once a product details query succeeds and cleared one second after the purchase listener
     * fires; while it is set, backAndGetSubStatus does nothing.
     */
    private boolean purchasing = false; //是否正在购买。
    /**
     * Overwritten from the "scene" field by getProduct, doSub and doQueryAndSub, and read later by
     * reportEvent and the revenue report, so it holds the scene of the most recent request.
     */
    private String purchaseScene = ""; //购买场景
    /**
     * The last item returned by doQuery or doQueryAndSub; reportEvent does nothing while it is
     * null, and logPurchaseSuccess falls back to it when its own query finds nothing.
     */
    private SkuDetails productDetails; //产品信息
    /**
     * Server order id stored by createOrder; the purchase listener builds its cancel URL from it,
     * and it starts empty, so a cancel before any order was created sends an empty order_id.
     */
    private String orderId = "";
    /**
     * Product ids that getSubState found auto-renewing; cleared when that query returns no
     * subscriptions, and consulted by subsAvailable(String).
     */
    private final ArrayList<String> subIDs = new ArrayList<>();
    /**
     * Created in init; logPurchaseSuccess returns early while it is null.
     */
    private AppEventsLogger purchaseLogger;

    /**
     * Private so instances come only from getInstance.
     */
    private ShareTracePayManager() {

    }

    /**
     * Creates the instance on first use; init still has to be called on it before any purchase or
     * query works.
     */
    public static ShareTracePayManager getInstance() {
        if (instance == null) {
            instance = new ShareTracePayManager();
        }
        return instance;
    }

    /**
     * Must run before the other entry points; a second call replaces the activity, logger and
     * client with new ones while keeping the rest of the singleton's state.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        purchaseLogger = AppEventsLogger.newLogger(activity);

        // Receives every purchase update from the client; the case values are the library's
        // response codes, 0 for OK, 1 for user cancel and 7 for item already owned, and every path
        // except OK with a null list ends by clearing purchasing.
        PurchasesUpdatedListener purchaseUpdatedListener = (billingResult, purchases) -> {
            // 处理购买回调
            Log.e(TAG, "response==" + billingResult.getResponseCode());
            // Built when the callback fires, so it uses whatever orderId createOrder stored last.
            final String cancelUrl = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=cancel&order_id=" + orderId;
            switch (billingResult.getResponseCode()) {
                case 1: {  // 用户取消
                    reportEvent("purchase_fail", "cancel");
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    // The cancel request does blocking network I/O, so it goes to the disk IO
                    // executor instead of running on the callback thread.
                    AppExecutors.getInstance().diskIO().execute(() -> cancelOrder(cancelUrl));
                    break;
                }
                case 7: {  // 已经拥有商品
                    reportEvent("purchase_fail", "item_already_owned");
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    AppExecutors.getInstance().diskIO().execute(() -> cancelOrder(cancelUrl));
                    // checkHistory(false) re-sends the user's owned in-app purchases to
                    // verify_list and refreshes subscription state, without reloading the product
                    // lists.
                    checkHistory(false);
                    break;
                }
                case 0: {
                    // Returning here skips the delayed reset at the end, so purchasing keeps its
                    // current value.
                    if (purchases == null) {
                        return;
                    }
                    handlePayment(purchases);
                    break;
                }
                // Other codes are reported with the debug message and the code joined by "::",
                // e.g. code 6 gives a failtype of "<debug message>::6", and the server order is
                // cancelled as for a user cancel.
                default: {
                    reportEvent("purchase_fail", billingResult.getDebugMessage() + "::" + billingResult.getResponseCode());
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    AppExecutors.getInstance().diskIO().execute(() -> cancelOrder(cancelUrl));
                    break;
                }
            }
            // Posted to the main thread with a one-second delay, so backAndGetSubStatus calls
            // arriving within that second still see purchasing as true.
            MainThreadHandler.getMainHandler().postDelayed(() -> purchasing = false, 1000);

        };
        // Set before the connection starts; each entry point checks isReady itself and reconnects
        // when needed.
        initSuccess = true;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchaseUpdatedListener);
        // The library requires this call before build().
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
        //商店连接完成的事件
        if (mBillingClient.isReady()) {
            getSubState(false);
            getProducts();
        } else {
            // The setup result is not checked here, so both queries run even when the connection
            // fails, and a disconnect is ignored.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    //订阅查询
                    getSubState(false);
                    getProducts();
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Handles purchases from the listener one at a time: each entry passing the c() check becomes
     * a verify URL plus a one-item JSON array, and verifyOrder runs on the disk IO executor. A
     * purchase with no product ids or no account identifiers ends the whole loop through return,
     * so later purchases in the same list are not sent.
     */
    private void handlePayment(final List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.c() != 1) {
                //未标记为已购买代表正在等待支付（现金支付等），没有钱。
                continue;
            }
            if (purchase.getSkus().isEmpty()) {
                return;
            }
            AccountIdentifiers object = purchase.getAccountIdentifiers();
            if (object == null) {
                return;
            }
            try {
                String externalID = object.b();
                // Uses the stored "gaid" preference, falling back to externalID when none has been
                // saved.
                String gaid = SharedPrefs.getString(activity, "gaid", externalID);
                String uid = object.a();
                String originalJson = purchase.b();
                String google_product_id = purchase.getSkus().get(0);

                Log.e(TAG, "handlePayment==" + purchase.b());

                String token = purchase.d();
                JSONObject params = new JSONObject();
                params.put("token", token);
                params.put("product", google_product_id);

                // The purchase type comes from whether the raw purchase JSON contains the text
                // autoRenewing: without it the item is sent as inapp, with it as subs.
                if (!originalJson.contains("autoRenewing")) {
                    params.put("order_type", "inapp");
                    // This one-item array, a single object with token, product and order_type, is
                    // not sent to the server; verifyOrder only forwards it to the game in the
                    // paidSuccess callback.
                    JSONArray array = new JSONArray().put(params);
                    // Every value the server needs travels in the query string, since verifyOrder
                    // posts with no body.
                    String verifyUrl = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=verify&order_id=" + externalID
                            + "&uid=" + uid + "&gaid=" + gaid + "&package="
                            + activity.getPackageName() + "&product_id=" + google_product_id
                            + "&order_type=inapp&token=" + token;
                    AppExecutors.getInstance().diskIO().execute(() -> verifyOrder(verifyUrl, array.toString()));
                } else {
                    // A subscription purchase is sent only when g() returns false; otherwise
                    // nothing is verified for it here.
                    if (!purchase.g()) {
                        params.put("order_type", "subs");
                        JSONArray array = new JSONArray().put(params);
                        String verifyUrl = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=verify&order_id=" + externalID
                                + "&uid=" + uid + "&gaid=" + gaid + "&package="
                                + activity.getPackageName() + "&product_id=" + google_product_id
                                + "&order_type=subs&token=" + token;
                        AppExecutors.getInstance().diskIO().execute(() -> verifyOrder(verifyUrl, array.toString()));
                    }
                }

            } catch (Exception e) {
                // A failure building the JSON for one purchase is only printed, and the loop goes
                // on with the next purchase.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Posts the verify URL with no request body and reads the reply from the input stream on HTTP
     * 200, or from the error stream otherwise. Only HTTP 200 with a code field of 200 and a data
     * object counts as success; code 40009 becomes paidCancel, any other code paidError with the
     * server message, a non-200 status paidError with the raw body, and an exception paidError
     * plus a verify_order_error event.
     */
    private void verifyOrder(final String verifyUrl, final String paySuccessJson) {
        Log.e(TAG, "verifyOrder::" + verifyUrl);
        BufferedReader reader = null;
        try {
            URL url = new URL(verifyUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // HttpURLConnection keeps the status after the first getResponseCode, so the second
            // call below does not repeat the request.
            InputStream is = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String result = buffer.toString();
            Log.e(TAG, "verify order result = " + result);
            if (connection.getResponseCode() == 200) {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws when code is missing or not a number, which lands in the catch and
                // reports paidError with the exception message.
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // With code 200 but no data object, no callback reaches the game at all.
                    if (data != null) {
                        String productId = data.optString("product_id");
                        reportEvent("purchase_success", "");
                        //下发订单信息
                        SDKCallbackManager.getInstance().callbackToGame("paidSuccess", paySuccessJson);
                        // Passing true makes getSubState skip handlePurchase, so the purchase just
                        // verified is not sent again through verify_list, while the subscription
                        // flags are still refreshed.
                        getSubState(true);
                        // productId comes from the server reply, not from the purchase, so the
                        // revenue log uses whatever product the server names.
                        logPurchaseSuccess(productId);
                    }
                } else if (code == 40009) {
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                } else {
                    String message = jsonObject.optString("message");
                    SDKCallbackManager.getInstance().callbackToGame("paidError", message);
                }
            } else {
                SDKCallbackManager.getInstance().callbackToGame("paidError", result);
            }
        } catch (Exception e) {
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
            Log.e(TAG, "verify order Exception = ");
            e.printStackTrace();
            HashMap<String, Object> params = new HashMap<>();
            params.put("error_msg", e.getMessage());
            AnalyticsReporter.getInstance().trackEvent("verify_order_error", params);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike verifyOrder, writes the purchases as a JSON body with a JSON content type. On HTTP
     * 200 and code 200 the data array goes to the game as incompleteList and each entry's
     * product_id gets a revenue log; every other outcome reaches only the log, plus a
     * verify_list_error event on an exception, never the game.
     */
    private void verifyList(final String verifyUrl, final String paySuccessJson) {
        Log.e(TAG, "verifyList::" + verifyUrl);
        BufferedReader reader = null;
        OutputStream os = null;
        try {
            URL url = new URL(verifyUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            os = connection.getOutputStream();
            os.write(paySuccessJson.getBytes());
            os.flush();
            // Read once into respCode and reused, so the stream is chosen and the reply judged
            // from the same status.
            int respCode = connection.getResponseCode();
            InputStream is = respCode == 200 ? connection.getInputStream() : connection.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String result = buffer.toString();
            Log.e(TAG, "verify list result = " + result);
            if (respCode == 200) {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when code is missing, so such a reply is ignored instead of
                // throwing.
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    JSONArray successArray = jsonObject.optJSONArray("data");
                    if (successArray != null) {
                        SDKCallbackManager.getInstance().callbackToGame("incompleteList", successArray.toString());
                        // Each entry starts its own async details query in logPurchaseSuccess, so
                        // a list of three entries triggers three queries and up to three purchase
                        // logs.
                        for (int i = 0; i < successArray.length(); i++) {
                            JSONObject object = successArray.getJSONObject(i);
                            String productId = object.optString("product_id");
                            logPurchaseSuccess(productId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "verify list Exception = ");
            e.printStackTrace();
            HashMap<String, Object> params = new HashMap<>();
            params.put("error_msg", e.getMessage());
            AnalyticsReporter.getInstance().trackEvent("verify_list_error", params);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the cancel URL for the order the listener rejected; the reply is only logged and any
     * failure is printed and dropped, with nothing sent to the game.
     */
    private void cancelOrder(final String cancelUrl) {
        Log.e(TAG, "cancelOrder::" + cancelUrl);
        BufferedReader reader = null;
        try {
            URL url = new URL(cancelUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            InputStream is = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String result = buffer.toString();
            Log.e(TAG, "cancelOrder::" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the disk IO executor: asks the server for an order, then launches the billing flow
     * with the returned order_id, which the builder gets through c() before build, so the flow
     * never starts without a server order. HTTP 200 with a code other than 200 sends paidError
     * with the server message; a non-200 status or a missing data object only logs, with no
     * callback.
     */
    private void createOrder(String url, BillingFlowParams.Builder params) {
        Log.e(TAG, "createOrder::" + url);
        BufferedReader reader = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            InputStream is = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String result = buffer.toString();
            if (connection.getResponseCode() == 200) {
                JSONObject root = new JSONObject(result);
                if (root.optInt("code") == 200) {
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        // Stored in the field before the flow launches so the purchase listener
                        // can put it in the cancel URL if the user cancels.
                        orderId = data.optString("order_id");
                        params.c(orderId);
                        BillingFlowParams billingParams = params.build();
                        // Only the launch result is logged here; the purchase result arrives later
                        // through the listener set in init.
                        int responseCode = mBillingClient.launchBillingFlow(activity, billingParams).getResponseCode();
                        Log.d(TAG, "orderId::" + orderId + ",result billingCode==" + responseCode);
                    }
                } else {
                    String message = root.optString("message");
                    SDKCallbackManager.getInstance().callbackToGame("paidError", message);
                }
            }
            Log.e(TAG, "create order result = " + result);
        } catch (Exception e) {
            // Any exception, including a malformed URL or unreadable JSON, is reported to the game
            // as paidError and tracked as create_order_error.
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
            e.printStackTrace();
            HashMap<String, Object> errorParams = new HashMap<>();
            errorParams.put("error_msg", e.getMessage());
            AnalyticsReporter.getInstance().trackEvent("create_order_error", errorParams);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tags an analytics event with the last queried item and the current scene and sends it to
     * both trackers; nothing is sent while productDetails is null, e.g. a cancel arriving before
     * any details query. The price is c() divided by one million, so 4990000 becomes 4.99, and
     * purchase_failtype is added only for a non-empty info.
     */
    private void reportEvent(String event, String info) {
        if (productDetails == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("purchase_id", productDetails.e());
        params.put("purchase_scene", purchaseScene);
        params.put("purchase_type", productDetails.g());  //subs/inapp
        params.put("purchase_currency_code", productDetails.d());
        params.put("purchase_price", productDetails.c() / 1000000.0);  //本地货值
        if (!TextUtils.isEmpty(info)) {
            params.put("purchase_failtype", info);
        }
        AnalyticsReporter.getInstance().trackEvent(event, params);
        GaEventTracker.getInstance().logEventWithParams(event, params);
    }

    /**
     * Looks the product up again as an inapp item and logs the revenue to AppEventsLogger,
     * RevenueReporter and, when an event token is configured, Adjust. If that query fails or
     * returns nothing it uses productDetails, whichever item was queried last, whether or not it
     * matches productId.
     */
    private void logPurchaseSuccess(final String productId) {
        // 外部F事件直传
        if (purchaseLogger == null) {
            return;
        }
        final ArrayList<String> productList = new ArrayList<>();
        productList.add(productId);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productList);
        builder.setType("inapp");

        mBillingClient.querySkuDetailsAsync(builder.build(), (billingResult, productList1) -> {
            int responseCode = billingResult.getResponseCode();
            String priceStr = "";
            String currencyCode = "";
            int price = 0;
            String sku = "";
            if (responseCode == 0
                    && productList1 != null && productList1.size() != 0) {
                SkuDetails skuDetails = productList1.get(0);
                sku = skuDetails.f();
                long rawPrice = skuDetails.c();
                // Two scales come from one value: 4990000 gives price 499 by integer division by
                // 10000 and priceStr "4.99" by division by 1000000.
                price = (int) (rawPrice / 10000);
                priceStr = Double.toString((double) rawPrice / 1000000);
                currencyCode = skuDetails.d();
            } else {
                if (productDetails != null) {
                    sku = productDetails.f();
                    long rawPrice = productDetails.c();
                    price = (int) (rawPrice / 10000);
                    priceStr = Double.toString((double) rawPrice / 1000000);
                    currencyCode = productDetails.d();
                }
            }
            // When neither source gives both a price and a currency, nothing is logged anywhere.
            if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(currencyCode)) {
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_id", productId);
                // The Bundle carries the productId passed in, while the sku handed to
                // RevenueReporter comes from the details that were found.
                purchaseLogger.logPurchase(new BigDecimal(priceStr), Currency.getInstance(currencyCode), bundle);
                Log.e(TAG, "logPurchaseSuccess::" + priceStr + "::" + currencyCode);
                RevenueReporter.reportPurchase(currencyCode, price, sku, productId, purchaseScene);

                // The token comes from the same configuration as the product lists; an empty token
                // skips only the Adjust event, after the other two logs have been sent.
                final String eventToken = ConfigurationModel.getConfig().getGooglePayModel().getEventToken();
                if (TextUtils.isEmpty(eventToken)) {
                    return;
                }
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                adjustEvent.setRevenue(Double.parseDouble(priceStr), currencyCode);
                Adjust.trackEvent(adjustEvent);
            }
        });
    }

    //查所有未完成订单
    public void doCheck() {
        // Queries in-app purchase history, which also refreshes subscription state and, because
        // true is passed, reloads both product lists; when not connected it connects first and
        // runs the same check whatever the setup result.
        if (!initSuccess) return;
        if (mBillingClient.isReady()) {
            checkHistory(true);  //查询订单历史。
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
                    checkHistory(true);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Parses product and scene first, so a missing field reports paidError with the JSON error
     * before any connection attempt. When not connected, a failed setup or a disconnect each
     * report paidError with a prefix naming the cause and the product id; doQueryAndSub parses
     * params again itself.
     */
    public void doSub(final String params) {
        if (!initSuccess) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String google_product_id = jsonObject.getString("product");
            purchaseScene = jsonObject.getString("scene");
            if (mBillingClient.isReady()) {
                doQueryAndSub(params);
            } else {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            doQueryAndSub(params);
                        } else {
                            SDKCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + google_product_id);
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        SDKCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + google_product_id);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
        }
    }

    /**
     * Finishes purchases the game hands back: entries whose order_type is subs are acknowledged
     * and any other order_type is consumed, with results only logged. An entry missing order_type
     * or token, or one that is not an object, throws into the catch and stops the loop, leaving
     * later entries unfinished.
     */
    public void completePurchase(String orderList) {
        //由游戏下发历史未完成订单列表。
        if (!initSuccess) return;
        try {
            JSONArray array = new JSONArray(orderList);

            for (int index = 0; index < array.length(); index ++) {
                JSONObject object = (JSONObject) array.get(index);
                String orderType = object.getString("order_type");
                String purchaseToken = object.getString("token");
                if ("subs".equals(orderType)) {
                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchaseToken);
                    AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                        Log.e(TAG, "acknowledgePurchase==" + result.getResponseCode());
                    });
                } else {
                    ConsumeParams.Builder params = ConsumeParams.newBuilder();
                    params.setPurchaseToken(purchaseToken);
                    ConsumeParams consumeParams = params.build();
                    mBillingClient.consumeAsync(consumeParams, (result, token1) -> Log.e(TAG, "consumeAsync==" + result.getResponseCode()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Purchase path for in-app items: queries one product's details, stores them, marks
     * purchasing, and hands a prepared flow builder plus an order-creation URL to createOrder on
     * the disk IO executor. A failed query or an empty result reports paidError with the product
     * id.
     */
    private void doQuery(final String google_product_id) {
        final ArrayList<String> productList = new ArrayList<>();
        productList.add(google_product_id);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productList);
        builder.setType("inapp");

        mBillingClient.querySkuDetailsAsync(builder.build(), (billingResult, productList1) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0 && productList1 != null) {
                if (productList1.size() != 0) {
                    purchasing = true;
                    productDetails = productList1.get(0);
                    Log.e(TAG, "inappJson==" + productDetails.a());
                    final String externalID = SensorsDataAPI.sharedInstance().getDistinctId();
                    // Here the "gaid" preference falls back to orderId, which is the previous
                    // order's id or empty.
                    final String gaid = SharedPrefs.getString(activity, "gaid", orderId);
                    BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                    params.setSkuDetails(productDetails);  //skuDetails
                    // b() is given the SensorsData distinct id, the same value sent as uid in the
                    // create URL.
                    params.b(externalID);  //customerId
                    final String url = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=create&uid=" + externalID
                            + "&gaid=" + gaid + "&package=" + activity.getPackageName() + "&product_id="
                            + productDetails.e() + "&order_type=" + productDetails.g()
                            + "&title=" + productDetails.f() + "&price="
                            + productDetails.b() + "&micros=" + productDetails.c()
                            + "&currency=" + productDetails.d();
                    AppExecutors.getInstance().diskIO().execute(() -> createOrder(url, params));
                    // Reported right after the background task is queued, so it does not wait for
                    // the order to exist.
                    reportEvent("purchase_submit", "");
                } else {
                    Log.e(TAG, "size == 0");
                    SDKCallbackManager.getInstance().callbackToGame("paidError", google_product_id);
                }
            } else {
                Log.e(TAG, "code == " + responseCode);
                SDKCallbackManager.getInstance().callbackToGame("paidError", google_product_id);
            }
        });
    }

    /**
     * Works like doQuery, but for subscriptions: it parses product and scene from the JSON,
     * queries the "subs" type and sends no purchase_submit event. A failed query reports paidError
     * with an empty string, while an empty result reports the product id.
     */
    private void doQueryAndSub(final String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String google_product_id = jsonObject.getString("product");
            purchaseScene = jsonObject.getString("scene");

            final ArrayList<String> productList = new ArrayList<>();
            productList.add(google_product_id);

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(productList);
            builder.setType("subs");

            mBillingClient.querySkuDetailsAsync(builder.build(), (billingResult, productList1) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 && productList1 != null) {
                    if (productList1.size() != 0) {
                        purchasing = true;
                        productDetails = productList1.get(0);
                        Log.e(TAG, "subJson==" + productDetails.a());
                        final String externalID = SensorsDataAPI.sharedInstance().getDistinctId();
                        final String gaid = SharedPrefs.getString(activity, "gaid", orderId);
                        BillingFlowParams.Builder params1 = BillingFlowParams.newBuilder();
                        params1.setSkuDetails(productDetails);  //skuDetails
                        params1.b(externalID);  //customerId
                        final String url = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=create&uid=" + externalID
                                + "&gaid=" + gaid + "&package=" + activity.getPackageName() + "&product_id="
                                + productDetails.e() + "&order_type=" + productDetails.g()
                                + "&title=" + productDetails.f() + "&price="
                                + productDetails.b() + "&micros=" + productDetails.c()
                                + "&currency=" + productDetails.d();
                        AppExecutors.getInstance().diskIO().execute(() -> createOrder(url, params1));
                    } else {
                        SDKCallbackManager.getInstance().callbackToGame("paidError", google_product_id);
                    }
                } else {
                    Log.e(TAG, "code != 0");
                    SDKCallbackManager.getInstance().callbackToGame("paidError", "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
        }
    }

    /**
     * Parses before the init check, so purchaseScene changes even when init has not run, and a
     * missing field reports paidError. When not connected, setup failure and disconnect each
     * report paidError as in doSub.
     */
    public void getProduct(final String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String google_product_id = jsonObject.getString("product");
            purchaseScene = jsonObject.getString("scene");
            if (!initSuccess) return;
            if (mBillingClient.isReady()) {
                doQuery(google_product_id);
            }  else {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
                        if (responseCode.getResponseCode() == 0) {
                            doQuery(google_product_id);
                        } else {
                            SDKCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + google_product_id);
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        SDKCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + google_product_id);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
        }
    }

    /**
     * Reads the configured product ids and, once connected, reports the in-app and subscription
     * listings through doQuery; a failed setup reports nothing.
     */
    public void getProducts() {  //获取内购道具
        final ConfigurationModel.GooglePayModel product = ConfigurationModel.getConfig().getGooglePayModel();
        if (product == null) {
            return;
        }
        if (mBillingClient.isReady()) {
            doQuery(product);
        }  else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
                    if (responseCode.getResponseCode() == 0) {
                        doQuery(product);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Runs up to two independent async queries, one per configured id list, skipping a list that
     * is null or empty. Each successful, non-empty result becomes one JSON array: the string from
     * a() is parsed by Gson into plain maps and written back, so numbers come out as doubles, e.g.
     * 4990000 as 4990000.0.
     */
    private void doQuery(ConfigurationModel.GooglePayModel product) {
        final String[] inappIds = product.getProductIDs();
        if (inappIds != null && inappIds.length != 0) {
            List<String> inAppProductList = Arrays.asList(inappIds);
            SkuDetailsParams.Builder builder1 = SkuDetailsParams.newBuilder();
            builder1.setSkusList(inAppProductList);
            builder1.setType("inapp");

            mBillingClient.querySkuDetailsAsync(builder1.build(), (billingResult, productList) -> {
                int responseCode = billingResult.getResponseCode();
                // A failed or empty in-app query sends no productList callback.
                if (responseCode == 0 && productList != null) {
                    if (productList.isEmpty()) {
                        return;
                    }
                    Gson gson = new Gson();
                    ArrayList<Object> localJsonList = new ArrayList<>();
                    for (SkuDetails skuDetails : productList) {
                        Object json = gson.fromJson(skuDetails.a(), Object.class);
                        localJsonList.add(json);
                    }
                    String result = gson.toJson(localJsonList);
                    SDKCallbackManager.getInstance().callbackToGame("productList", result);
                    Log.e(TAG, "doQuery==" + result);
                } else {
                    Log.e(TAG, "code != OK");
                }
            });
        }

        final String[] subIds = product.getSubIDs();
        if (subIds != null && subIds.length != 0) {
            List<String> subProductList = Arrays.asList(subIds);
            SkuDetailsParams.Builder builder2 = SkuDetailsParams.newBuilder();
            builder2.setSkusList(subProductList);
            builder2.setType("subs");

            mBillingClient.querySkuDetailsAsync(builder2.build(), (billingResult, productList) -> {
                // A null list returns here before the response code is read, while a non-OK code
                // with a list only logs its size.
                if (productList == null) {
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    if (productList.isEmpty()) {
                        return;
                    }
                    Gson gson = new Gson();
                    ArrayList<Object> localJsonList = new ArrayList<>();
                    for (SkuDetails skuDetails : productList) {
                        Object json = gson.fromJson(skuDetails.a(), Object.class);
                        localJsonList.add(json);
                    }
                    String result = gson.toJson(localJsonList);
                    SDKCallbackManager.getInstance().callbackToGame("subList", result);
                    Log.e(TAG, "subListJson==" + result);
                } else {
                    Log.e(TAG, "code==" + responseCode + ", size==" + productList.size());
                }
            });
        }
    }

    /**
     * Queries owned subscriptions and reports them to the game. An empty list reports "false" and
     * clears subIDs; otherwise, unless paySuccess is true, the purchases are first batched to
     * verify_list, then each one sends its own subsAvailable callback, plus a startTime when
     * auto-renewing, followed by a subsAvailableArray summary. With purchases A auto-renewing then
     * B not, the game sees "true", then "false", and the flag ends false.
     */
    private void getSubState(boolean paySuccess) {
        mBillingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    if (purchaseList.isEmpty()) {
                        SDKCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                        subsAvailable = false;
                        subIDs.clear();
                    } else {
                        if (!paySuccess) {
                            handlePurchase(purchaseList);
                        }
                        try {
                            JSONArray array = new JSONArray();
                            for (Purchase purchase : purchaseList) {
                                JSONObject object = new JSONObject();
                                JSONObject json = new JSONObject(purchase.b());
                                final String google_product_id = purchase.getSkus().get(0);
                                object.put("productId", google_product_id);
                                // getBoolean throws when the key is missing, which skips the
                                // summary, reports "false" and leaves subIDs as far as the loop
                                // got.
                                boolean autoRenewing = json.getBoolean("autoRenewing");  //是否自动续费。
                                int purchaseState = json.getInt("purchaseState");
                                if (autoRenewing) {
                                    object.put("subsAvailable", true);
                                    subIDs.add(google_product_id);
                                    SDKCallbackManager.getInstance().callbackToGame("subsAvailable", "true");
                                    // startTime carries purchaseTime from the purchase JSON as a
                                    // decimal string.
                                    SDKCallbackManager.getInstance().callbackToGame("startTime", "" + json.getLong("purchaseTime"));
                                    subsAvailable = true;
                                } else {
                                    object.put("subsAvailable", false);
                                    // Removing the id means a product that stopped renewing no
                                    // longer counts for subsAvailable(String).
                                    subIDs.remove(google_product_id);
                                    SDKCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                                    Log.e(TAG, "No Subs");
                                    subsAvailable = false;  //取消订阅
                                }
                                array.put(object);
                            }
                            SDKCallbackManager.getInstance().callbackToGame("subsAvailableArray", array.toString());
                        } catch (JSONException e) {
                            subsAvailable = false;
                            SDKCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A failed query clears the flag but not subIDs, and subsAvailable(String)
                    // still returns false because it checks the flag first.
                    subsAvailable = false;
                    Log.e(TAG, "responseCode==" + responseCode);
                    SDKCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                }
            }
        });
    }

    /**
     * Sends owned in-app purchases to handlePurchase once the async query returns, but getSubState
     * and the optional product reload start right away instead of after that query. A non-OK code
     * or an empty list sends nothing.
     */
    private void checkHistory(boolean subState) {
        mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchasesList) {
                int responseCode = result.getResponseCode();
                if (responseCode == 0) {
                    if (!purchasesList.isEmpty()) {
                        handlePurchase(purchasesList);
                    }
                }
            }
        });
        getSubState(false);
        if (subState) {
            getProducts();
        }
    }

    /**
     * Batches every qualifying purchase into one JSON array of token, product_id, order_id, uid
     * and order_type and posts it once to verify_list on the disk IO executor; the "gaid"
     * preference falls back to "0000". As in handlePayment, a purchase without product ids or
     * account identifiers ends the method, so no request is sent at all, even for entries already
     * in the array.
     */
    private void handlePurchase(final List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        final String package_name = activity.getPackageName();
        final String gaid = SharedPrefs.getString(activity, "gaid", "0000");
        for (Purchase purchase : purchases) {
            if (purchase.c() != 1) {
                //未标记为已购买代表正在等待支付（现金支付等），没有钱。
                continue;
            }
            if (purchase.getSkus().isEmpty()) {
                return;
            }
            AccountIdentifiers object = purchase.getAccountIdentifiers();
            if (object == null) {
                return;
            }
            try {
                String externalID = object.b();
                String uid = object.a();
                String originalJson = purchase.b();
                String google_product_id = purchase.getSkus().get(0);

                Log.e(TAG, "handlePurchase==" + originalJson);

                String token = purchase.d();
                JSONObject params = new JSONObject();
                params.put("token", token);
                params.put("product_id", google_product_id);
                params.put("order_id", externalID);
                params.put("uid", uid);

                if (!originalJson.contains("autoRenewing")) {
                    //inapp 道具。
                    params.put("order_type", "inapp");
                    array.put(params);
                } else {
                    // A subscription purchase is included only when g() returns false.
                    if (!purchase.g()) {
                        params.put("order_type", "subs");
                        array.put(params);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty array, e.g. when every purchase failed the c() check, sends no request.
        if (array.length() != 0) {
            //往服务端发送。
            final String requestUrl = CoreSDK.getInstance().getBaseURL() + "/orderpay?action=verify_list&gaid=" + gaid
                    + "&package=" + package_name;
            final String params = array.toString();
            AppExecutors.getInstance().diskIO().execute(() -> verifyList(requestUrl, params));
        }
    }

    /**
     * Returns the flag from the last subscription query, false before any query has finished.
     */
    public boolean subsAvailable() {
        return subsAvailable;
    }

    /**
     * True only when the id is non-empty, the last query left the flag true and the id is in
     * subIDs; with A and B owned and B processed last as not auto-renewing, subsAvailable("A")
     * returns false although A is in the list.
     */
    public boolean subsAvailable(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        Log.e(TAG, "subsAvailable::" + productId);
        if (!subsAvailable) {  //没订阅
            return false;
        }
        return subIDs.contains(productId);
    }

    //重新查询订阅状态，购买进行中时跳过
    public void backAndGetSubStatus() {
        // Does nothing before init or while purchasing is set; when not connected it connects and
        // queries whatever the setup result.
        if (!initSuccess) return;
        if (purchasing) {
            return;
        }
        if (mBillingClient.isReady()) {
            //商店连接完成，再调用一次订阅查询。
            getSubState(false);
        }  else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
                    getSubState(false);
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

}
