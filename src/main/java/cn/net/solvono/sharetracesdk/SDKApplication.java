/*
 * Sets up the app's analytics and attribution stack at process start: Firebase when its class is
 * on the classpath, Sensors Data analytics configured from ConfigurationModel, a background lookup
 * of the advertising ID, and Adjust when the project has a token. The GAID thread and the Adjust
 * attribution callback run independently and in no fixed order. They share state through
 * SharedPrefs keys such as "gaid", "adjust_adid", "media_source" and "adjust_config", and each
 * sends the game an "sdkIDs" payload holding whichever IDs are known at that moment. The static
 * application handle is what TaichiTool uses as its context.
 */
package cn.net.solvono.sharetracesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.analytics.AnalyticsReporter;
import app.prefs.SharedPrefs;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKApplication extends Application {

    private static final String TAG = "ShareTraceApplication";
    /**
     * Set in onCreate; TaichiTool copies it into its singleton when that class first loads, so
     * TaichiTool must not be touched before onCreate runs or its context stays null.
     */
    public static Application application;

    public static String ENGINE;

    /**
     * JSON string read by TaichiTool.reportThreshold; when it is null or empty, no threshold
     * events are sent.
     */
    public static String thresholds;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded by the code that follows.
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcn/net/solvono/sharetracesdk/SDKApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Firebase is only initialised when its class is present
        boolean firebaseEnabled = false;
        try {
            // Probes by name so that referencing FirebaseApp cannot throw NoClassDefFoundError
            // when Firebase is absent.
            Class.forName("com.google.firebase.FirebaseApp");
            firebaseEnabled = true;
        } catch (ClassNotFoundException ignored) {
        }
        if (firebaseEnabled) {
            FirebaseApp.initializeApp(this);
        }
        MultiDex.install(this);
        SDKApplication.application = this;
        try {
            // If loading the configuration throws IOException, the rest of this block is skipped,
            // so Sensors Data, the GAID lookup and Adjust are all left uninitialised.
            ConfigurationModel configurationModel = ConfigurationModel.load(this);
            // Runs before getGAID because the GAID thread calls SensorsDataAPI.sharedInstance()
            // and needs the configured instance.
            initSensorsDataAPI(configurationModel);
            getGAID();
            // Adjust and its lifecycle hooks start only when the project has a non-empty id2
            // token; otherwise attribution, "adjust_adid" and "media_source" are never written.
            if (configurationModel != null && configurationModel.getProject() != null) {
                String appToken = configurationModel.getProject().getId2();
                if (!TextUtils.isEmpty(appToken)) {
                    initAdjust(appToken);
                    registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards activity resume and pause to Adjust so it can track sessions; the other callbacks
     * do nothing, and the private constructor means only SDKApplication creates it.
     */
    public static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityStopped(@NonNull Activity activity) {
        }

        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        public void onActivityStarted(@NonNull Activity activity) {
        }
    }

    /**
     * Fetches the advertising ID off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread; on the
     * calling thread it records the first-launch time.
     */
    private void getGAID() {
        new Thread(() -> {
            AdvertisingIdClient.Info adInfo = null;
            String gaid = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                gaid = adInfo.getId();
                Log.e(TAG, "GAID::" + gaid);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$gaid", gaid);
                SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
                // The install event carries the $gaid property, which has also just been
                // registered as a super property on all later events.
                SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", jsonObject);
                SharedPrefs.putString(SDKApplication.this, "gaid", gaid);
                // Empty until the attribution callback has stored an Adjust ID, so an early run
                // sends only idfa and idfv.
                String adid = SharedPrefs.getStringOrEmpty(SDKApplication.this, "adjust_adid");
                String idfv = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                JSONObject sdkIDs = new JSONObject();
                if (!TextUtils.isEmpty(adid))
                    sdkIDs.put("adid", adid);
                if (!TextUtils.isEmpty(gaid))
                    sdkIDs.put("idfa", gaid);
                if (!TextUtils.isEmpty(idfv))
                    sdkIDs.put("idfv", idfv);
                // Sends nothing when all three IDs are empty.
                if (sdkIDs.length() != 0)
                    SDKCallbackManager.getInstance().callbackToGame("sdkIDs", sdkIDs.toString());

            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException |
                    JSONException e) {
                // On failure the install is still tracked, just without $gaid, and the error text
                // is reported as a "gaid_error" event.
                SensorsDataAPI.sharedInstance().trackAppInstall();
                HashMap<String, Object> gaidError = new HashMap<>();
                gaidError.put("localizedMessage", e.getLocalizedMessage());
                gaidError.put("message", e.getMessage());
                AnalyticsReporter.getInstance().trackEvent("gaid_error", gaidError);
                e.printStackTrace();
            }

        }).start();

        // Zero means no first-launch time is stored yet, so the value is written once and kept on
        // later launches.
        long timeMillis = SharedPrefs.getLongOrZero(this, "timeMillis");
        if (timeMillis == 0) {
            long time = System.currentTimeMillis();
            Log.e(TAG, "time_" + time);

            SharedPrefs.putLong(this, "timeMillis", time);
        }
    }

    private void initAdjust(String appToken) {
        String environment = "production";
        Log.e(TAG, "initAdjust::" + appToken);
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // Asks Adjust to fill the cost fields that are later sent as ad_cost and ad_cost_currency.
        config.setNeedsCost(true);
        config.setLogLevel(LogLevel.WARN);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                // Without an attribution, the game receives "onStuffTurnChanged" with "false" and
                // nothing is stored.
                if (adjustAttribution == null) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    return;
                }
                // A NaN cost is replaced with 0.0 before Gson serialises the object, because Gson
                // rejects NaN by default and JSONObject.put refuses it.
                if ("NaN".equals("" + adjustAttribution.costAmount)) {
                    adjustAttribution.costAmount = 0.0;
                }
                Log.d(TAG, adjustAttribution.toString());
                Log.d(TAG, new Gson().toJson(adjustAttribution));
                String network = adjustAttribution.network;
                // Without a network name nothing is stored, tracked or sent to the game.
                if (network == null) {
                    return;
                }
                try {
                    String on_or_off;
                    JSONObject jsonObject = new JSONObject();
                    String lowerNetwork = network.toLowerCase();
                    // The match ignores case and looks for a substring, so "Organic" and "Google
                    // Organic Search" both count as organic and give "close", while a name such as
                    // "SomeNetwork" gives "open".
                    if (lowerNetwork.contains("organic")) {//自然量
                        on_or_off = "close";
                        Log.e(TAG, "自然安装::" + lowerNetwork);
                        jsonObject.put("$media_source", "organic");
                        SharedPrefs.putString(SDKApplication.this, "media_source", lowerNetwork);
                    } else {
                        on_or_off = "open";
                        Log.e(TAG, "渠道安装::" + network);
                        jsonObject.put("$media_source", network);
                        SharedPrefs.putString(SDKApplication.this, "media_source", network);
                    }
                    // Stores the open/close decision so later code can read it, alongside the
                    // Adjust ID that the GAID thread sends to the game.
                    SharedPrefs.putString(SDKApplication.this, "adjust_config", on_or_off);
                    SharedPrefs.putString(SDKApplication.this, "adjust_adid", Adjust.getAdid());
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);

                    Gson gson = new Gson();
                    String json = gson.toJson(adjustAttribution);
                    Log.d(TAG, json);
                    // A round trip through JSON turns the attribution fields into a map for the
                    // analytics event; Gson parses numeric fields such as costAmount as Double.
                    HashMap<String, Object> result = gson.fromJson(json, HashMap.class);
                    AnalyticsReporter.getInstance().trackEvent("adjust", result);
                    // The server config is pushed right away only when the game bridge reports
                    // that it has already initialised.
                    if (GameBridge.gameInit) {
                        String serverData = SharedPrefs.getString(SDKApplication.this, "server_config", "default");
                        CoreSDK.getInstance().initServeConfig(on_or_off, serverData);
                    }
                    //回调
                    JSONObject obj = new JSONObject();
                    obj.put("channel", adjustAttribution.network);
                    obj.put("campaign_name", adjustAttribution.campaign);
                    obj.put("adgroup_name", adjustAttribution.adgroup);
                    obj.put("creative_name", adjustAttribution.creative);
                    // Sent as a string; a missing cost becomes "null", and a NaN cost arrives here
                    // as "0.0".
                    obj.put("ad_cost", adjustAttribution.costAmount + "");
                    obj.put("ad_cost_currency", adjustAttribution.costCurrency);
                    SDKCallbackManager.getInstance().callbackToGame("eventCallback", obj.toString());
                    //这是透传ID
                    String gaid = SharedPrefs.getStringOrEmpty(SDKApplication.this, "gaid");
                    String idfv = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String adid = Adjust.getAdid();

                    JSONObject sdkIDs = new JSONObject();
                    if (!TextUtils.isEmpty(gaid))
                        sdkIDs.put("idfa", gaid);
                    if (!TextUtils.isEmpty(idfv))
                        sdkIDs.put("idfv", idfv);
                    if (!TextUtils.isEmpty(adid))
                        sdkIDs.put("adid", adid);
                    if (sdkIDs.length() != 0)
                        SDKCallbackManager.getInstance().callbackToGame("sdkIDs", sdkIDs.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        Adjust.onCreate(config);
    }

    @SuppressLint("LongLogTag")
    private void initSensorsDataAPI(ConfigurationModel configurationModel) {
        // Stays empty when the project has no dataUrl, and the SDK is then started with that empty
        // server URL.
        String serverURL = "";
        if (configurationModel != null && configurationModel.getProject() != null
                && !TextUtils.isEmpty(configurationModel.getProject().getDataUrl())) {
            serverURL = configurationModel.getProject().getDataUrl();
        }
        Log.e("ShareTraceApplication--dataUrl", serverURL);
        SAConfigOptions saAPIOptions = new SAConfigOptions(serverURL);
        // app start | app end
        saAPIOptions.setAutoTrackEventType(3);
        saAPIOptions.enableTrackAppCrash();
        saAPIOptions.enableLog(true);

        SensorsDataAPI.sharedInstance().enableLog(true);

        // Flush size, interval and gzip are set only when a project is configured; otherwise the
        // SDK's own defaults apply.
        if (configurationModel != null && configurationModel.getProject() != null) {
            ConfigurationModel.ProjectBean project = configurationModel.getProject();
            int bulkSize = project.getFlushBulkSize();//上报事件的个数
            int interval = project.getFlushInterval();//上报间隔，单位为秒
            boolean isGzip = project.isGzipData();
            saAPIOptions.setFlushBulkSize(bulkSize);
            saAPIOptions.setFlushInterval(interval * 1000);//转换为毫秒
            saAPIOptions.enableGzip(isGzip);
        }
        // Must come after every option is set, because the SDK is started with this options
        // object.
        SensorsDataAPI.startWithConfigOptions(this, saAPIOptions);
    }

}
