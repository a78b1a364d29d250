/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: one rewarded ad per unit id; it
 * plays displayed, video started, video completed, user rewarded, revenue paid, hidden (see
 * FullscreenAd).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ads.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void play(MaxAd shown) {
        post(() -> rewardedListener.onRewardedVideoStarted(shown));
        post(() -> rewardedListener.onRewardedVideoCompleted(shown));
        // The reward here is empty, while the real SDK's reward carries an amount and a label.
        post(() -> rewardedListener.onUserRewarded(shown, new MaxReward()));
    }
}
