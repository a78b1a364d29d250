/*
 * Holds one process-wide MAX interstitial and connects its lifecycle to the game, analytics and
 * revenue reporting. withAdUnitId must run before load, which builds the ad for an activity,
 * attaches listeners, requests the first ad and starts a retry timer on the main handler.
 * retryRunnable checks through isReady every 5000 ms, which also triggers a load, until an ad is
 * ready or onAdLoaded cancels it; load failures, closes and failed displays reschedule it. Every
 * game callback carries the placement stored by the latest isReady or show call.
 */
package app.plugin.core.kit.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsReporter;
import app.mainthread.MainThreadHandler;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Single interstitial ad. It reloads after each view and polls every 5 seconds until an ad is
 * ready.
 */
public class InterstitialAd {

    /**
     * Created eagerly; with the private constructor it stays the only instance, so the ad, unit id
     * and placement are shared by all callers.
     */
    private static InterstitialAd instance = new InterstitialAd();

    private InterstitialAd() {
    }

    public static InterstitialAd getInstance() {
        return instance;
    }

    /**
     * Null until load runs with a non-empty unit id; each load replaces it with a new ad and new
     * listeners.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * Stays empty until withAdUnitId is called, and load does nothing but log while it is empty.
     */
    private String adUnitId = "";
    /**
     * Last placement given to isReady; the display, close and click callbacks send it to the game.
     */
    private String placement = "";

    /**
     * removeCallbacks drops every pending post of retryRunnable, not just the latest one.
     */
    private void cancelRetry() {
        MainThreadHandler.getMainHandler().removeCallbacks(retryRunnable);
    }

    private void scheduleRetry() {
        // Cancelling first keeps at most one retry pending, so a second call restarts the 5000 ms
        // wait instead of adding a parallel timer.
        cancelRetry();
        MainThreadHandler.getMainHandler().postDelayed(retryRunnable, 5000);
    }

    // Keeps polling every 5 seconds until an ad is ready.
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Passing the current placement keeps it unchanged, while still starting a load when
            // no ad is ready.
            if (!InterstitialAd.this.isReady(InterstitialAd.this.placement, "")) {
                // Not ready: the isReady call has already asked for a load, so check again in 5
                // seconds; once an ad is ready the chain ends.
                InterstitialAd.this.scheduleRetry();
            }
        }
    };

    /**
     * Each call builds a fresh ad bound to this activity and replaces the listeners of any earlier
     * one.
     */
    public void load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("ShareTraceInterstitialAd", "unit id is empty");
        } else {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("inter_onAdLoaded", ad);
                    Log.e("ShareTraceInterstitialAd", "onAdLoaded--" + ad.getAdUnitId());
                    // A filled ad ends the polling started by load, a close or a failure.
                    InterstitialAd.this.cancelRetry();
                    AnalyticsReporter.getInstance().reportAdToGame("fill", "interstitial", adUnitId, ad);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // placement is the value stored by the show or isReady call that led to this
                    // display.
                    SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdShow", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("inter_onAdDisplayed", ad);
                    Log.e("ShareTraceInterstitialAd", "onAdDisplayed--" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdToGame("impression", "interstitial", adUnitId, ad);
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("inter_onAdDisplayFailed", error);
                        Log.e("ShareTraceInterstitialAd", "onAdDisplayFailed--" + ad.getAdUnitId() + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // The game is told the ad closed, and the next ad loads as after a close.
                    SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdClosed", placement);
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                        // Reload at once and keep polling, so a replacement is requested even if
                        // this load is slow.
                        InterstitialAd.this.scheduleRetry();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdClosed", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("inter_onAdHidden", ad);
                    Log.e("ShareTraceInterstitialAd", "onAdHidden--" + ad.getAdUnitId());
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                        InterstitialAd.this.scheduleRetry();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdClicked", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("inter_onAdClicked", ad);
                    Log.e("ShareTraceInterstitialAd", "onAdClicked--" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdToGame("click", "interstitial", adUnitId, ad);
                }

                @Override
                public void onAdLoadFailed(String unitId, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("inter_onAdLoadFailed", error);
                        Log.e("ShareTraceInterstitialAd", "onAdLoadFailed--" + unitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // No immediate reload here; the retry's isReady call triggers loadAd after 5
                    // seconds.
                    InterstitialAd.this.scheduleRetry();
                }
            });
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    Log.e("ShareTraceInterstitialAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdEvent("inter_onAdRevenuePaid", ad);
                }
            });
            interstitialAd.loadAd();
            // Polling starts alongside the first request so a stalled load is retried.
            this.scheduleRetry();
            // The request is reported with no ad object, since nothing has loaded yet.
            AnalyticsReporter.getInstance().reportAdToGame("request", "interstitial", adUnitId, null);
        }
    }

    /**
     * Also stores the placement used by later callbacks; the extra is ignored. When no ad is
     * ready it starts a load and returns false; it returns false without loading if load has
     * never created the ad.
     */
    public boolean isReady(String placement, String extra) {
        // Stored before the null check, so it is kept even when no ad exists yet.
        this.placement = placement;
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isReady()) {
            return true;
        }
        // Starts a load so a later call may find an ad ready; the caller still gets false this
        // time.
        interstitialAd.loadAd();
        return false;
    }

    public void show(String placement) {
        // isReady returning true implies interstitialAd is non-null, and it also stores the
        // placement the show callbacks will report.
        if (isReady(placement, "")) {
            interstitialAd.showAd();
        }
    }

    /**
     * Returns this so it chains, as in getInstance().withAdUnitId(id).load(activity).
     */
    public InterstitialAd withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

}
