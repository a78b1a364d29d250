/*
 * Sends ad-revenue events to Firebase Analytics, and does nothing when the FirebaseAnalytics class
 * is absent. reportImpression logs each ad's revenue, reportTotal collects small amounts until
 * they reach 0.01 USD, and reportThreshold keeps a running total for the current day and logs an
 * event each time that total crosses one of the tier values in SDKApplication.thresholds. The
 * running amounts and the day window are kept in SharedPrefs, so they persist across launches.
 */
package cn.net.solvono.sharetracesdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.prefs.DayRange;
import app.prefs.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class TaichiTool {

    private static final String TAG = "ShareTraceTaichi";

    private static final TaichiTool INSTANCE = new TaichiTool();

    /**
     * Captured once, when the singleton is created, from the handle that SDKApplication.onCreate
     * sets.
     */
    private final Application context = SDKApplication.application;

    private TaichiTool() {
    }

    public static TaichiTool getInstance() {
        return INSTANCE;
    }

    /**
     * Checks by name on every call, so FirebaseAnalytics is never referenced when the library is
     * missing.
     */
    private boolean firebaseInit() {
        boolean init = false;
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            init = true;
        } catch (ClassNotFoundException ignored) {
        }
        return init;
    }

    public void reportImpression(MaxAd maxAd) {
        if (!firebaseInit())
            return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle impressionParameters = new Bundle();
        impressionParameters.putDouble("value", maxAd.getRevenue());
        impressionParameters.putString("currency", "USD");
        impressionParameters.putString("adNetwork", maxAd.getNetworkName());
        impressionParameters.putString("adFormat", maxAd.getFormat().getDisplayName());
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", impressionParameters);
    }

    public void reportTotal(double revenue) {
        if (!firebaseInit())
            return;

        // Amounts below 0.01 are carried over: with 0.003 cached, revenue 0.004 stores 0.007; a
        // later 0.005 makes 0.012, which is logged, and the cache is reset to zero.
        float ads_revenue = (float) (revenue + SharedPrefs.getFloat(context, "TaichiTroasCache", 0.0f));
        if (ads_revenue >= 0.01f) {
            LogTaichiTroasFirebaseAdRevenueEvent(ads_revenue);
            SharedPrefs.putFloat(context, "TaichiTroasCache", 0.0f);
        } else {
            SharedPrefs.putFloat(context, "TaichiTroasCache", ads_revenue);
        }
    }

    public void reportThreshold(double revenue) {
        if (!firebaseInit())
            return;

        String thresholds = SDKApplication.thresholds;
        if (TextUtils.isEmpty(thresholds)) {
            return;
        }
        // Revenue already counted in the current day window, reset to zero below when a new window
        // starts.
        float previousAdsLTV = SharedPrefs.getFloat(context, "TaichitCPAOnedayAdRevenueCache", 0.0f);

        long startTime = SharedPrefs.getLong(context, "onedaystart", 0);
        long endTime = SharedPrefs.getLong(context, "onedayend", 0);

        // Both bounds being zero means no window has been stored yet, so today's window is
        // created.
        if (startTime == 0 && endTime == 0) {
            SharedPrefs.putLong(context, "onedaystart", DayRange.getStartOfDay());
            SharedPrefs.putLong(context, "onedayend", DayRange.getEndOfDay());
            previousAdsLTV = 0;
        } else {
            long currentTime = System.currentTimeMillis();
            // Outside the stored window means a new day, so the window moves to today and the
            // previous total is dropped.
            if (currentTime < startTime || currentTime > endTime) {
                SharedPrefs.putLong(context, "onedaystart", DayRange.getStartOfDay());
                SharedPrefs.putLong(context, "onedayend", DayRange.getEndOfDay());
                previousAdsLTV = 0;
            }
        }

        float currentAdsLTV = (float) (previousAdsLTV + revenue);
        // Saved before logging so the next call compares against this total.
        SharedPrefs.putFloat(context, "TaichitCPAOnedayAdRevenueCache", currentAdsLTV);
        LogTaichiTcpaFirebaseAdRevenueEvent(previousAdsLTV, currentAdsLTV, thresholds);
    }

    /**
     * 达到阈值事件
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float previousAdsLTV, float currentAdsLTV, String thresholds) {
        Log.e(TAG, "previousAdsLTV::" + previousAdsLTV + ", currentAdsLTV::" + currentAdsLTV);
        try {
            JSONObject jsonObject = new JSONObject(thresholds);
            double top50 = jsonObject.optDouble("top50");//50%用户值
            double top40 = jsonObject.optDouble("top40");//40%用户值
            double top30 = jsonObject.optDouble("top30");//30%用户值
            double top20 = jsonObject.optDouble("top20");//20%用户值
            double top10 = jsonObject.optDouble("top10");//10%用户值
            Log.e(TAG, top10 + "::" + top20 + "::" + top30 + "::" + top40 + "::" + top50);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            String TaichiEventName = "";
            // Each tier is checked on its own, so one large revenue can fire several events: with
            // top50 0.1 and top40 0.2, a total moving from 0.05 to 0.25 fires both Top50 and
            // Top40.
            double[] thresholdsDoubles = {top50, top40, top30, top20, top10};
            for (int i = 0; i < thresholdsDoubles.length; i++) {
                double item = thresholdsDoubles[i];
                // Only an upward crossing fires, so a tier is logged at most once per day window;
                // a missing key gives NaN from optDouble, and since every comparison with NaN is
                // false, that tier never fires.
                if (previousAdsLTV < item && currentAdsLTV >= item) {
                    Bundle impressionParameters = new Bundle();
                    impressionParameters.putDouble("value", item);
                    impressionParameters.putString("currency", "USD");
                    //用下标对应不同的事件
                    switch (i) {
                        case 0:
                            TaichiEventName = "AdLTV_OneDay_Top50Percent";
                            break;
                        case 1:
                            TaichiEventName = "AdLTV_OneDay_Top40Percent";
                            break;
                        case 2:
                            TaichiEventName = "AdLTV_OneDay_Top30Percent";
                            break;
                        case 3:
                            TaichiEventName = "AdLTV_OneDay_Top20Percent";
                            break;
                        default:
                            TaichiEventName = "AdLTV_OneDay_Top10Percent";
                            break;
                    }
                    Log.e(TAG, "TaichiEventName::" + TaichiEventName);
                    firebaseAnalytics.logEvent(TaichiEventName, impressionParameters);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "error::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 真实收入事件，一直都有效
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(float ads_revenue) {

        // Receives the batched total from reportTotal, which is always at least 0.01.
        String TaichiEventName = "Total_Ads_Revenue_001";
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle impressionParameters = new Bundle();
        impressionParameters.putDouble("value", ads_revenue);
        impressionParameters.putString("currency", "USD");
        firebaseAnalytics.logEvent(TaichiEventName, impressionParameters);
    }

}
