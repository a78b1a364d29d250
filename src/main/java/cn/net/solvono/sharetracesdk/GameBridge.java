/*
 * Static entry points the game engine calls. Most methods log their arguments and forward to
 * CoreSDK, the pay manager, the ad singletons or the analytics reporters; ad-readiness and
 * subscription queries return those answers directly. init starts config loading and the server
 * switch request, so it must follow CoreSDK.init, which sets the activity.
 */
package cn.net.solvono.sharetracesdk;

import android.text.TextUtils;
import android.util.Log;

import app.ads.BannerAd;
import app.plugin.core.kit.ads.InterstitialAd;
import app.ads.RewardedAd;
import app.analytics.AnalyticsReporter;
import app.analytics.GaEventTracker;

import cn.net.solvono.sharetracesdk.order.ShareTracePayManager;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 游戏桥接类
 */
public class GameBridge {

    private static final String TAG = "ShareTraceGameBridge";
    /**
     * Set by init just before CoreSDK's game init runs; nothing here resets it.
     */
    public static boolean gameInit = false;

    /**
     * Only writes a verbose log line; the flag is not passed on.
     */
    public static void setLogDebug(boolean debug) {
        Log.v(TAG, "setLogDebug");

    }


    /**
     * 判断订阅是否可用
     */
    public static boolean getSubsAvailable() {
        return ShareTracePayManager.getInstance().subsAvailable();
    }

    public static void init() {
        gameInit = true;
        CoreSDK.getInstance().gameInitSuccess();
    }

    /**
     * Sends the bare event name to AnalyticsReporter through reportOnce and to GA.
     */
    public static void logEvent(String event) {
        Log.v(TAG, "logEvent::" + event);
        AnalyticsReporter.getInstance().reportOnce(event);
        GaEventTracker.getInstance().logEvent(event);
    }

    /**
     * engine_info events are dropped. Other events have their JSON parsed by Gson into a raw
     * HashMap, where numbers become Double, and the same map goes to both reporters. Malformed
     * JSON is printed and nothing is reported.
     */
    public static void logEventNormal(String event, String paramsJson) {
        Log.v(TAG, "logEventNormal::" + event + "::" + paramsJson);
        if ("engine_info".equals(event)) {
            //engine_info不需要上报
        } else {
            try {
                Gson gson = new Gson();
                HashMap map = gson.fromJson(paramsJson, HashMap.class);
                AnalyticsReporter.getInstance().trackEvent(event, map);
                //传给ga
                GaEventTracker.getInstance().logEventWithParams(event, map);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reports one key/value pair both as an event named by the key, with that pair as its only
     * parameter, and as a GA pair.
     */
    public static void logEventStatus(String key, String values) {
        Log.v(TAG, "logEventStatus::" + key + "::" + values);
        HashMap<String, Object> dM = new HashMap<>();
        dM.put(key, values);
        AnalyticsReporter.getInstance().trackEvent(key, dM);
        //传给ga
        GaEventTracker.getInstance().logEventPair(key, values);
    }

    public static void reportError(String error) {
        Log.v(TAG, "reportError::" + error);

    }

    public static void Jump(String url) {
        Log.v(TAG, "Jump::" + url);
        CoreSDK.getInstance().jumpWeb(url);
    }

    public static void doPay(String productId) {
        Log.v(TAG, "doPay::" + productId);
        ShareTracePayManager.getInstance().getProduct(productId);
    }

    public static void doSub(String productId) {
        Log.v(TAG, "doSub::" + productId);
        ShareTracePayManager.getInstance().doSub(productId);
    }

    public static void purchaseComplete(String purchaseToken) {
        Log.v(TAG, "purchaseComplete::" + purchaseToken);
        ShareTracePayManager.getInstance().completePurchase(purchaseToken);
    }


    public static void queryIncomplete() {
        Log.v(TAG, "queryIncomplete");
        ShareTracePayManager.getInstance().doCheck();
    }

    public static boolean hasInterstitialAd(String event) {
        Log.v(TAG, "hasInterstitialAd::" + event);
        return InterstitialAd.getInstance().isReady(event, "");
    }

    public static void showInterstitialAd(String event) {
        Log.v(TAG, "showInterstitialAd::" + event);
        InterstitialAd.getInstance().show(event);
    }

    public static boolean hasRewardedVideoAd(String event) {
        // Each readiness check also records the PayPal impression and click events through
        // reportOnce. When event is non-empty it also tracks click_reward with event as gameEntry.
        // The return value comes from requestAd.
        AnalyticsReporter.getInstance().reportOnce("PayPal_impression");
        AnalyticsReporter.getInstance().reportOnce("PayPal_click");
        HashMap<String, Object> dM = new HashMap<>();
        if (!TextUtils.isEmpty(event)) {
            dM.put("gameEntry", event);
            AnalyticsReporter.getInstance().trackEvent("click_reward", dM);
        }
        Log.v(TAG, "hasRewardedVideoAd::" + event);
        return RewardedAd.getInstance().requestAd(event, "");
    }

    public static void showRewardedVideoAd(String event) {
        Log.v(TAG, "showRewardedVideoAd::" + event);
        // Shows only when isReadyOrLoad returns true and logs PayPal_reward_show first; otherwise
        // nothing is shown.
        if (RewardedAd.getInstance().isReadyOrLoad(event)) {
            AnalyticsReporter.getInstance().reportOnce("PayPal_reward_show");
            RewardedAd.getInstance().show(event);
        }

    }

    public static void dismissBannerAd() {
        Log.v(TAG, "dismissBannerAd");
        BannerAd.getInstance().hideBanner();
    }

    public static void showBannerAd() {
        Log.v(TAG, "showBannerAd");
        BannerAd.getInstance().show();
    }

    public static void gameLog(String tag) {
        Log.v(TAG, tag);
    }

    public static void showADDebug() {
        CoreSDK.getInstance().showADDebug();
    }

    public static void toStore() {
        Log.v(TAG, "toStore");
        CoreSDK.getInstance().toStore();
    }

    /**
     * Per-product overload of the parameterless subscription check above.
     */
    public static boolean getSubsAvailable(String productID) {
        return ShareTracePayManager.getInstance().subsAvailable(productID);
    }
}
