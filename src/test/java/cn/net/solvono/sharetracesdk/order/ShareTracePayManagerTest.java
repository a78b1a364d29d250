package cn.net.solvono.sharetracesdk.order;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import app.prefs.SharedPrefs;
import backend.BackendServer;
import cn.net.solvono.sharetracesdk.GameBridge;
import com.android.billingclient.api.*;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import support.sdk.common.util.executor.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class ShareTracePayManagerTest {
    /**
     * The request JSON that doPay and doSub take, naming the product id and the scene that is
     * echoed into the revenue report.
     */
    static final String COINS = "{\"product\":\"coins_100\",\"scene\":\"shop\"}";

    /**
     * "subs" registers vip_month and any other type registers coins_100; init is treated as
     * finished once the game has been sent subsAvailable.
     */
    static void start(String type) throws Exception {
        String id = type.equals("subs") ? "vip_month" : "coins_100";
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type
                + "\",\"title\":\"Coins\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        GameBridge.init();
        assertTrue(awaitSent("subsAvailable"));
    }

    /**
     * The order id goes into the profile id field, which the SDK later sends as verify's order_id
     * (see the assertion on the verify request). state becomes purchaseState. more is spliced in
     * raw, so it must be empty or start with a comma, e.g. ",\"autoRenewing\":true".
     */
    static Purchase purchase(String order, String token, int state, String more) throws Exception {
        return new Purchase("{\"productId\":\"coins_100\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"obfuscatedAccountId\":\"u\",\"obfuscatedProfileId\":\"" + order + "\"" + more + "}");
    }

    /**
     * Talks to the backend directly, bypassing the SDK, and returns the response body; the tests
     * use it to pre-create or cancel orders.
     */
    static String get(String action) throws Exception {
        return new String(new URL("http://127.0.0.1:8765/orderpay?action=" + action).openStream().readAllBytes());
    }

    /**
     * Parses the JSON that follows the first '{' of the latest BillingClient log line beginning
     * "launchBillingFlow 0". It throws if no such line exists, so it can only be called after a
     * flow has been launched.
     */
    static JSONObject flow() throws Exception {
        List<String> l = logs("BillingClient");
        l.removeIf(m -> !m.startsWith("launchBillingFlow 0"));
        String m = l.get(l.size() - 1);
        return new JSONObject(m.substring(m.indexOf('{')));
    }

    static boolean has(List<String> list, String part) {
        return list.stream().anyMatch(m -> m.contains(part));
    }

    /**
     * Builds the exact paidSuccess payload the SDK should send: a one-element array with the
     * purchase's token, product and order type.
     */
    static String paid(JSONObject p, String type) throws Exception {
        return new JSONArray().put(new JSONObject().put("token", p.getString("purchaseToken"))
                .put("product", p.getString("productId")).put("order_type", type)).toString();
    }

    /**
     * Posts to the main looper first, so the task is queued on the disk executor only once the
     * main looper reaches it, after work posted there earlier; checked exceptions are rethrown
     * unchecked.
     */
    static void thenOnDisk(Callable<?> task) {
        new Handler(Looper.getMainLooper()).post(() -> AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    @Test
    public void doPayBuysVerifiesAndReportsRevenue() throws Exception {
        launch();
        start("inapp");
        BillingClient.setNextFlowResult(0, 1);
        // The create request must carry the gaid, so the test waits until it has been stored in
        // prefs before paying.
        assertTrue(await(() -> !SharedPrefs.getStringOrEmpty(RuntimeEnvironment.getApplication(), "gaid").isEmpty()));
        String gaid = SharedPrefs.getStringOrEmpty(RuntimeEnvironment.getApplication(), "gaid");
        GameBridge.doPay(COINS);
        // The Adjust revenue event serves as the signal that the purchase has been processed; the
        // remaining assertions run only after it.
        assertTrue(await(() -> has(logs("Adjust"), "trackEvent token=purchase-token revenue=0.99 currency=USD")));
        JSONObject p = flow();
        String user = SensorsDataAPI.sharedInstance().getDistinctId();
        // The account id sent to billing is the analytics distinct id, and the same value appears
        // as uid in the create request.
        assertEquals(user, p.getString("obfuscatedAccountId"));
        List<String> asked = BackendServer.requests();
        assertTrue(has(asked, "create&uid=" + user + "&gaid=" + gaid + "&package=" + RuntimeEnvironment.getApplication().getPackageName() + "&product_id=coins_100"));
        assertTrue(has(asked, "verify&order_id=" + p.getString("obfuscatedProfileId")));
        assertTrue(sent("paidSuccess", paid(p, "inapp")));
        assertTrue(has(logs("SensorsData"), "purchase_submit") && has(logs("SensorsData"), "purchase_success"));
        assertTrue(logs("Facebook").contains("purchase amount=0.99 currency=USD fb_content_id=coins_100"));
        // price_amount_micros 990000 is expected to be reported as price=99, i.e. in cents, with
        // the product title used as sku.
        assertTrue(logs("RevenueReporter").contains("purchase currency=USD price=99 sku=Coins product_id=coins_100 scene=shop"));
    }

    @Test
    public void doPayBranches() throws Exception {
        launch();
        GameBridge.doPay(COINS);
        GameBridge.doSub(COINS);
        GameBridge.queryIncomplete();
        GameBridge.purchaseComplete("[{\"order_type\":\"inapp\",\"token\":\"t\"}]");
        idle();
        // Before start() nothing is initialised, so all four calls must be no-ops: no paid
        // message, no orderpay request and no billing log.
        assertFalse(has(messages(), " paid") || has(BackendServer.requests(), "orderpay") || !logs("BillingClient").isEmpty());
        start("inapp");
        BillingClient.setNextFlowResult(0, 2);
        GameBridge.doPay(COINS);
        assertTrue(await(() -> has(logs("ShareTracePayManager"), "response==0")));
        // Profile ids look like "order3": substring(5) drops "order" and +1 gives the id the
        // backend's sequential counter will hand the next create, e.g. 4.
        int order = Integer.parseInt(flow().getString("obfuscatedProfileId").substring(5)) + 1;
        GameBridge.doPay(COINS);
        assertTrue(awaitSent("paidCancel"));
        assertTrue(await(() -> has(BackendServer.requests(), "cancel&order_id=order" + order)));
        assertTrue(has(logs("SensorsData"), "\"purchase_failtype\":\"cancel\""));
        ShadowLog.clear();
        // An owned purchase plus flow result 7 makes the SDK re-verify what is already owned (a
        // verify_list request) and tell the game paidCancel.
        BillingClient.setPurchases("inapp", purchase("x", "t", 1, ""));
        BillingClient.setNextFlowResult(7, 1);
        GameBridge.doPay(COINS);
        assertTrue(awaitSent("paidCancel"));
        assertTrue(await(() -> has(BackendServer.requests(), "verify_list")));
        ShadowLog.clear();
        // Result 6 gives a paidCancel with an empty payload, and the analytics fail type records
        // the result code.
        BillingClient.setNextFlowResult(6, 1);
        GameBridge.doPay(COINS);
        assertTrue(awaitSent("paidCancel"));
        assertTrue(sent("paidCancel", ""));
        assertTrue(has(logs("SensorsData"), "\"purchase_failtype\":\"billing flow ended with 6::6\""));
        // An unregistered product id is reported back in paidError; malformed JSON also ends in
        // paidError, and no single-order verify was ever sent during this test.
        GameBridge.doPay("{\"product\":\"nope\",\"scene\":\"shop\"}");
        assertTrue(await(() -> sent("paidError", "nope")));
        ShadowLog.clear();
        GameBridge.doPay("{");
        assertTrue(awaitSent("paidError"));
        assertFalse(has(BackendServer.requests(), "verify&"));
    }

    @Test
    public void doSubSubscribesAndResumeRechecks() throws Exception {
        ActivityController<?> activity = launch();
        start("subs");
        // Before any purchase the subscription is reported as unavailable, both to the game and
        // through getSubsAvailable.
        assertTrue(sent("subsAvailable", "false") && !GameBridge.getSubsAvailable());
        BillingClient.setNextFlowResult(0, 1);
        GameBridge.doSub("{\"product\":\"vip_month\",\"scene\":\"shop\"}");
        assertTrue(await(() -> has(logs("Adjust"), "trackEvent token=purchase-token revenue=0.99")));
        assertTrue(awaitSent("subsAvailableArray"));
        JSONObject p = flow();
        assertTrue(has(BackendServer.requests(), "verify&order_id=" + p.getString("obfuscatedProfileId")));
        assertTrue(sent("paidSuccess", paid(p, "subs")) && sent("subsAvailable", "true"));
        assertTrue(sent("startTime", "" + p.getLong("purchaseTime")));
        assertTrue(sent("subsAvailableArray", "[{\"productId\":\"vip_month\",\"subsAvailable\":true}]"));
        assertTrue(GameBridge.getSubsAvailable() && GameBridge.getSubsAvailable("vip_month"));
        assertFalse(GameBridge.getSubsAvailable("coins_100"));
        // Replaces the owned subscription with a non-renewing, acknowledged one, so the next
        // re-check should report it as unavailable.
        BillingClient.setPurchases("subs", purchase("o", "t", 1, ",\"productId\":\"vip_month\",\"autoRenewing\":false,\"acknowledged\":true"));
        ShadowLog.clear();
        // An immediate pause/resume triggers no re-check; only after one second of main-looper
        // time does resume query again and send the new state.
        activity.pause().resume();
        idle();
        assertFalse(has(messages(), "subsAvailable"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.pause().resume();
        assertTrue(awaitSent("subsAvailableArray"));
        assertTrue(sent("subsAvailable", "false") && !GameBridge.getSubsAvailable("vip_month"));
    }

    @Test
    public void queryIncompleteVerifiesThenPurchaseCompleteConsumesAndAcknowledges() throws Exception {
        launch();
        String[] o = new String[4];
        // Creates four orders through the backend directly so that verify_list accepts the
        // purchases that carry them.
        for (int i = 0; i < 4; i++) {
            o[i] = new JSONObject(get("create&product_id=coins_100")).getJSONObject("data").getString("order_id");
        }
        // t1 is inapp with state 1 and t2 is inapp with state 2; t3 is subs and unacknowledged, t4
        // is subs and already acknowledged.
        BillingClient.setPurchases("inapp", purchase(o[0], "t1", 1, ""), purchase(o[1], "t2", 2, ""));
        BillingClient.setPurchases("subs", purchase(o[2], "t3", 1, ",\"autoRenewing\":true"),
                purchase(o[3], "t4", 1, ",\"autoRenewing\":true,\"acknowledged\":true"));
        start("inapp");
        assertTrue(awaitSent("incompleteList"));
        ShadowLog.clear();
        GameBridge.queryIncomplete();
        assertTrue(await(() -> has(messages(), "\"t1\"") && has(messages(), "\"t3\"")));
        // Only t1 and t3 count as incomplete: t2 is excluded by its state and t4 because it is
        // acknowledged.
        assertFalse(has(messages(), "\"t2\"") || has(messages(), "\"t4\""));
        GameBridge.purchaseComplete("[{\"order_type\":\"inapp\",\"token\":\"t1\"},{\"order_type\":\"subs\",\"token\":\"t3\"}]");
        // purchaseComplete consumes inapp tokens and acknowledges subs tokens; the trailing 0 is
        // the logged result.
        assertTrue(await(() -> logs("BillingClient").containsAll(List.of("consume t1 0", "acknowledge t3 0"))));
    }

    @Test
    public void backendRefusesUnknownOrCancelledOrders() throws Exception {
        launch();
        start("inapp");
        BillingClient.setNextFlowResult(0, 1);
        GameBridge.doPay(COINS);
        // Wiping the backend on the disk thread, after the order was created, makes verify answer
        // 40004, which reaches the game as paidError "unknown order".
        thenOnDisk(() -> {
            BackendServer.reset();
            return null;
        });
        assertTrue(awaitSent("paidError"));
        assertTrue(sent("paidError", "unknown order"));
        BillingClient.setNextFlowResult(0, 1);
        GameBridge.doPay(COINS);
        // Cancelling the current order before it is verified makes verify answer 40009, so the
        // game gets paidCancel and never paidSuccess.
        thenOnDisk(() -> get("cancel&order_id=" + flow().getString("obfuscatedProfileId")));
        assertTrue(awaitSent("paidCancel"));
        assertFalse(has(messages(), "paidSuccess"));
    }
}
