/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: a banner view. loadAd fills on the
 * main looper (or fails with no fill while AppLovinSdk.failLoads is set); once loaded and
 * attached to a window the banner is displayed, with onAdDisplayed and onAdRevenuePaid once per
 * load; performClick on a loaded banner calls onAdClicked. Logged under the tag "AppLovinSdk" as
 * "call BANNER unitId".
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        // A plain placeholder for the ad's creative, so the banner shows where it stands.
        setBackgroundColor(Color.rgb(33, 150, 243));
    }

    private void log(String call) {
        Log.i(AppLovinSdk.TAG, call + " BANNER " + adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This loads once and never refreshes, while MAX banners reload on their own by default.
     */
    public void loadAd() {
        log("loadAd");
        handler.post(() -> {
            if (AppLovinSdk.failLoads) {
                log("onAdLoadFailed");
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
            displayed = false;
            log("onAdLoaded");
            listener.onAdLoaded(ad);
            displayIfAttached();
        });
    }

    private void displayIfAttached() {
        final MaxAd loaded = ad;
        if (loaded == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        handler.post(() -> {
            log("onAdDisplayed");
            listener.onAdDisplayed(loaded);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(loaded);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfAttached();
    }

    @Override
    public boolean performClick() {
        if (ad != null) {
            log("onAdClicked");
            listener.onAdClicked(ad);
        }
        return super.performClick();
    }
}
