/*
 * Shows one AppLovin MAX banner for the whole app, created once per process. attach stores the
 * activity and container, starts the load and computes the banner size. show records that the game
 * wants the banner and tries to place it. onAdLoaded places it by itself when the game has already
 * asked. The flag hidden follows the load state, while wantHidden follows the game's wish. Every
 * view change runs on the UI thread, and the game hears about it through onBannerShow,
 * onBannerClose and onBannerClicked callbacks. withAdUnitId must come before attach, or no view is
 * ever created.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsReporter;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Single banner shared by the app. The hidden flag marks whether a loaded banner may be shown, and
 * wantHidden is false while the game wants it visible.
 */
public class BannerAd {

    /**
     * Created eagerly, so every caller of getInstance shares one banner state.
     */
    private static BannerAd instance = new BannerAd();

    private BannerAd() {
    }

    public static BannerAd getInstance() {
        return instance;
    }

    /**
     * Full screen width in pixels, set in attach after loadAd has already started.
     */
    private int adWidth;
    /**
     * Height in pixels for 50 dp on phones or 90 dp on tablets; read only when the view is first
     * added.
     */
    private int adHeight;
    private Activity activity = null;
    /**
     * The layout passed to attach; when it is null the banner goes over the activity content
     * through addContentView.
     */
    private ViewGroup container = null;
    private MaxAdView adView;
    private String adUnitId = "";
    /**
     * Cleared when a load starts or succeeds, and set again when a load fails.
     */
    private boolean hidden = true;
    /**
     * Cleared only by show and set only by hideBanner; onAdLoaded checks it to decide whether to
     * place the banner by itself.
     */
    private boolean wantHidden = true;

    /**
     * autoShown is true only when called from onAdLoaded, and it suppresses onBannerShow. The
     * method does nothing before attach, or when no view was made because the unit id was empty.
     */
    private void updateVisibility(final boolean autoShown) {
        if (this.adView == null || !this.hasActivity()) {
            return;
        }
        if (hidden) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read before the visibility changes, so a banner left GONE by hideBanner
                    // counts as hidden here.
                    boolean wasHidden = adView.getVisibility() != View.VISIBLE;
                    adView.setVisibility(View.VISIBLE);
                    // The view is added to a parent only once. Later calls only toggle its
                    // visibility, so repeated show calls do not add duplicates.
                    if (adView.getParent() != null) {
                        // A banner shown again after hideBanner is reported like a first show.
                        if (!autoShown && wasHidden)
                            SDKCallbackManager.getInstance().callbackToGame("onBannerShow", "");
                        return;
                    }

                    // Layout params are matched to the container type: bottom gravity for a
                    // FrameLayout, ALIGN_PARENT_BOTTOM for a RelativeLayout, and FrameLayout
                    // params for any other ViewGroup.
                    if (container != null) {
                        if (container instanceof FrameLayout) {
                            FrameLayout layout = (FrameLayout) container;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.BOTTOM);
                            layout.addView(adView, params);
                        } else if (container instanceof RelativeLayout) {
                            RelativeLayout layout = (RelativeLayout) container;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layout.addView(adView, layoutParams);
                        } else {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
                            params.bottomMargin = 0;
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            container.addView(adView, params);
                        }
                    } else {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
                        params.bottomMargin = 0;
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        activity.addContentView(adView, params);
                    }
                    // This callback fires only for an explicit show; placement started by
                    // onAdLoaded stays silent.
                    if (!autoShown)
                        SDKCallbackManager.getInstance().callbackToGame("onBannerShow", "");
                }
            });
        }
    }

    private boolean hasActivity() {
        return this.activity != null;
    }

    /**
     * Each call creates a new MaxAdView and replaces any earlier one in adView.
     */
    private void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("ShareTraceBannerAd", "unit is is empty");
        } else {
            // Cleared before the load finishes, so a show call made right after attach already
            // adds the view while the load is still pending.
            hidden = false;
            adView = new MaxAdView(adUnitId, activity);
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
                    Log.e("ShareTraceBannerAd", "onAdExpanded:" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdEvent("banner_onAdExpanded", ad);
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    Log.e("ShareTraceBannerAd", "onAdCollapsed:" + ad.getAdUnitId());
                    AnalyticsReporter.getInstance().reportAdEvent("banner_onAdCollapsed", ad);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("ShareTraceBannerAd", "onAdLoaded--" + ad.getAdUnitId());
                    hidden = false;
                    // Runs only when show was called before the load finished; autoShown=true
                    // keeps onBannerShow from firing.
                    if (!wantHidden)
                        updateVisibility(true);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("banner_onAdDisplayed", ad);
                    Log.e("ShareTraceBannerAd", "onAdDisplayed:" + ad.getAdUnitId());
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("banner_onAdHidden", ad);
                    Log.e("ShareTraceBannerAd", "onAdHidden:" + ad.getAdUnitId());
                    // Goes through hideBanner, so wantHidden is set and the game receives
                    // onBannerClose.
                    hideBanner();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    AnalyticsReporter.getInstance().reportAdEvent("banner_onAdClicked", ad);
                    Log.e("ShareTraceBannerAd", "onAdClicked:" + ad.getAdUnitId());
                    SDKCallbackManager.getInstance().callbackToGame("onBannerClicked", "");
                }

                @Override
                public void onAdLoadFailed(String unitId, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("banner_onAdLoadFailed", error);
                        Log.e("ShareTraceBannerAd", "load_failed--" + unitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // After a failed load, a later show call sets the existing view to GONE
                    // instead of showing it.
                    hidden = true;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (error != null) {
                        AnalyticsReporter.getInstance().reportAdError("banner_onAdDisplayFailed", error);
                        Log.e("ShareTraceBannerAd", "onAdDisplayFailed:" + ad.getAdUnitId() + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getWaterfall());
                    }
                }
            });
            adView.loadAd();
        }
        // adView is null only when the unit id was empty and no view was created.
        if (adView == null) {
            return;
        }
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                Log.e("ShareTraceBannerAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                AnalyticsReporter.getInstance().reportAdEvent("banner_onAdRevenuePaid", ad);
            }
        });
    }

    /**
     * Has an effect only if called before attach, because attach loads at once with the stored id.
     */
    public BannerAd withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Loading starts before the size is computed. That order works because width and height are
     * read later inside a UI-thread runnable. Example: a phone 1080 px wide at density 3 gives a
     * 1080 × 150 px banner (50 dp × 3).
     */
    public void attach(Activity activity, ViewGroup layout) {
        this.activity = activity;
        this.container = layout;
        this.loadAd();

        this.adWidth = activity.getResources().getDisplayMetrics().widthPixels;
        this.adHeight = AppLovinSdkUtils.dpToPx(activity, (AppLovinSdkUtils.isTablet(activity) ? 90 : 50));
    }

    /**
     * The view stays in its parent and is only set to GONE, so the next show makes it visible
     * again and reports onBannerShow. onBannerClose is sent on every call, even if the banner was
     * already hidden, but nothing happens at all when no view exists.
     */
    public void hideBanner() {
        if (adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wantHidden = true;
                    adView.setVisibility(View.GONE);
                    SDKCallbackManager.getInstance().callbackToGame("onBannerClose", "");
                }
            });
        }
    }

    /**
     * wantHidden is cleared first, so a load that finishes later still places the banner.
     */
    public void show() {
        this.wantHidden = false;
        updateVisibility(false);
    }
}
