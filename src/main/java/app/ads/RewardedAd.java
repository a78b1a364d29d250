/*
 * Loads and shows one MAX rewarded ad for the whole app. Its events go to the game through
 * SDKCallbackManager, tagged with the current placement, and also to AnalyticsReporter and a
 * SensorsData play timer. load creates the ad, attaches listeners, starts the first load and
 * begins a 5-second retry loop on the shared main-thread handler. Each loop tick calls
 * isReadyOrLoad and asks for a new load until an ad is ready. onAdLoaded stops the loop, while a
 * load failure, a display failure or a close restarts it. placement is shared state: the last
 * value given to isReadyOrLoad, requestAd or show is the one every later callback reports.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsReporter;
import app.mainthread.MainThreadHandler;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public class RewardedAd {

    /**
     * Created eagerly; every caller shares one ad object, one placement and one retry loop.
     */
    private static RewardedAd instance = new RewardedAd();

    private RewardedAd() {
    }

    public static RewardedAd getInstance() {
        return instance;
    }

    private MaxRewardedAd rewardedAd;

    private String adUnitId = "";
    /**
     * Read by the listener callbacks when they fire, not when load was called.
     */
    private String placement = "";

    /**
     * Removes every pending post of retryRunnable from the main queue.
     */
    private void cancelRetry() {
        MainThreadHandler.getMainHandler().removeCallbacks(retryRunnable);
    }

    /**
     * Cancelling before posting keeps at most one retry pending, even when several callbacks
     * schedule one close together.
     */
    private void scheduleRetry() {
        cancelRetry();
        MainThreadHandler.getMainHandler().postDelayed(retryRunnable, 5000);
    }

    // Keeps polling every 5 seconds until an ad is ready.
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick requests a load when no ad is ready. Example: a load fails at 0 s, the
            // tick at 5 s finds nothing ready and calls loadAd, another tick follows at 10 s, and
            // so on until onAdLoaded cancels the loop.
            if (!RewardedAd.this.isReadyOrLoad(RewardedAd.this.placement)) {
                RewardedAd.this.scheduleRetry();
            }
        }
    };

    /**
     * Does nothing but log when the unit id is empty, so withAdUnitId must be called first.
     */
    public void load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("ShareTraceRewardedAd", "unit is is empty");
        } else {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    // Reports the placement held at the moment the reward arrives.
                    SDKCallbackManager.getInstance().callbackToGame("onReward", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onUserRewarded", ad);
                    AnalyticsReporter.getInstance().reportOnce("PayPal_reward_success");
                    Log.e("ShareTraceRewardedAd", "onUserRewarded--" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdToGame("reward", "video", adUnitId, ad);
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayStart", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onRewardedVideoStarted", ad);
                    Log.e("ShareTraceRewardedAd", "onRewardedVideoStarted--" + ad.getAdUnitId());
                    // Starts the VideoPlay timer, which onAdHidden stops, so the tracked time runs
                    // from video start to close.
                    SensorsDataAPI.sharedInstance().trackTimerStart("VideoPlay");
                    AnalyticsReporter.getInstance().reportAdToGame("impression", "video", adUnitId, ad);
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onRewardedVideoCompleted", ad);
                    Log.e("ShareTraceRewardedAd", "onRewardedVideoCompleted--" + ad.getAdUnitId());
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onAdLoaded", ad);
                    Log.e("ShareTraceRewardedAd", "onAdLoaded--" + ad.getAdUnitId());
                    // Stops polling once an ad is loaded; a close or a display failure starts it
                    // again.
                    RewardedAd.this.cancelRetry();
                    AnalyticsReporter.getInstance().reportAdToGame("fill", "video", adUnitId, ad);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onAdDisplayed", ad);
                    Log.e("ShareTraceRewardedAd", "onAdDisplayed--" + ad.getAdUnitId());
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("reward_onAdDisplayFailed", error);
                        Log.e("ShareTraceRewardedAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + error.getCode() + ":::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // The game is told the ad closed, and the next ad loads as after a close.
                    SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdClosed", placement);
                    if (rewardedAd != null) {
                        rewardedAd.loadAd();
                        RewardedAd.this.scheduleRetry();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdClosed", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onAdHidden", ad);
                    Log.e("ShareTraceRewardedAd", "onAdHidden--" + ad.getAdUnitId());
                    // After the ad closes, the next one is requested at once, and polling restarts
                    // until it loads.
                    if (rewardedAd != null) {
                        rewardedAd.loadAd();
                        RewardedAd.this.scheduleRetry();
                    }
                    SensorsDataAPI.sharedInstance().trackTimerEnd("VideoPlay");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayClicked", placement);
                    AnalyticsReporter.getInstance().reportAdEvent("reward_onAdClicked", ad);
                    Log.e("ShareTraceRewardedAd", "onAdClicked--" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdToGame("click", "video", adUnitId, ad);
                }

                @Override
                public void onAdLoadFailed(String unitId, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("reward_onAdLoadFailed", error);
                        Log.e("ShareTraceRewardedAd", "onAdLoadFailed--" + unitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // No immediate reload here; the next poll tick, 5 s later, calls loadAd again.
                    RewardedAd.this.scheduleRetry();
                }
            });
            rewardedAd.loadAd();
            this.scheduleRetry();
            // The request event is sent with a null ad, so only the base fields reach the game.
            AnalyticsReporter.getInstance().reportAdToGame("request", "video", adUnitId, null);
        }
        // rewardedAd is null only when the unit id was empty on the first call.
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                Log.e("ShareTraceRewardedAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                AnalyticsReporter.getInstance().reportAdEvent("reward_onAdRevenuePaid", ad);
            }
        });
    }

    /**
     * Stores the placement first, even when no ad exists yet. It returns true only when an ad is
     * ready. Otherwise it starts a load and returns false, so callers must ask again later.
     */
    public boolean isReadyOrLoad(String placement) {
        this.placement = placement;
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) {
            return true;
        } else {
            rewardedAd.loadAd();
        }
        return false;
    }

    /**
     * The extras are not used. The game receives a request event, then the result of the same
     * readiness check.
     */
    public boolean requestAd(String placement, String... extras) {
        AnalyticsReporter.getInstance().reportAdToGame("request", "video", adUnitId, null);
        return this.isReadyOrLoad(placement);
    }

    /**
     * Shows only when an ad is ready. Otherwise it only starts a load, and the game gets no
     * callback for this attempt.
     */
    public void show(String placement) {
        this.placement = placement;
        if (isReadyOrLoad(placement)) {
            rewardedAd.showAd();
        }
    }

    /**
     * Must be called before load, which reads the id once to create the ad.
     */
    public RewardedAd withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

}
