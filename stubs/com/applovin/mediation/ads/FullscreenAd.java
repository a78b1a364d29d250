/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: what the rewarded and the
 * interstitial ad share. loadAd fills on the main looper (or fails with no fill while
 * AppLovinSdk.failLoads is set); showAd on a ready ad plays its callbacks on the main looper, one
 * message each, and uses the ad up; on an ad that is not ready, or on any ad while
 * AppLovinSdk.failShows is set, it calls onAdDisplayFailed.
 * Logged under the tag "AppLovinSdk" as "call FORMAT unitId".
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean loading;
    MaxAdListener listener;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void log(String call) {
        Log.i(AppLovinSdk.TAG, call + " " + format.getLabel() + " " + adUnitId);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Does nothing while a load is pending or an ad is ready.
     */
    public void loadAd() {
        if (loading || ad != null) {
            return;
        }
        loading = true;
        log("loadAd");
        post(() -> {
            loading = false;
            if (AppLovinSdk.failLoads) {
                log("onAdLoadFailed");
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                ad = new MaxAd(adUnitId, format);
                log("onAdLoaded");
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        log("showAd");
        final MaxAd shown = ad;
        if (shown == null) {
            post(() -> listener.onAdDisplayFailed(new MaxAd(adUnitId, format),
                    new MaxError(MaxError.AD_NOT_READY, "Ad not ready")));
            return;
        }
        ad = null;
        if (AppLovinSdk.failShows) {
            post(() -> listener.onAdDisplayFailed(shown, new MaxError(MaxError.DISPLAY_FAILED, "Display failed")));
            return;
        }
        post(() -> listener.onAdDisplayed(shown));
        play(shown);
        post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
        });
        // Here this is posted right after the display; MAX calls onAdHidden only when the user
        // closes the ad.
        post(() -> listener.onAdHidden(shown));
    }

    /**
     * Posts the callbacks between displayed and revenue paid.
     */
    void play(MaxAd shown) {
    }
}
