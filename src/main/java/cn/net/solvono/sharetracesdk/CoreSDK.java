/*
 * Runs the plugin's Android side as one shared instance. init stores the host activity and starts
 * AppLovin ads and Facebook. gameInitSuccess needs that activity; it loads the config, starts
 * billing, AppsFlyer and the optional okState lookup, and reports init results and device ids to
 * the game through SDKCallbackManager. A single on/off decision for the "stuff" feature reaches
 * the game as onStuffTurnChanged through sendConfig, which combines a server redeem value with an
 * attribution value. Both values are cached in SharedPrefs, so the cached pair is replayed at
 * startup and whenever attribution or the network fails, until fresh results replace it.
 */
package cn.net.solvono.sharetracesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ads.BannerAd;
import app.plugin.core.kit.ads.InterstitialAd;
import app.ads.RewardedAd;
import app.analytics.AnalyticsReporter;
import app.analytics.GaEventTracker;
import app.prefs.SharedPrefs;

import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;
import cn.net.solvono.sharetracesdk.order.ShareTracePayManager;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件核心
 */
public class CoreSDK {
    private static final String TAG = "ShareTraceSDK";
    /**
     * Created lazily by getInstance. Every bridge call goes through this one object, so the fields
     * below are shared by the calling thread, the worker threads started here and the AppsFlyer
     * listener.
     */
    private static CoreSDK instance;

    /**
     * Set only by init. Nearly every method here reads it for SharedPrefs, intents, ads or the
     * package name, so init must run before gameInitSuccess, jumpWeb, toStore or showADDebug.
     */
    private Activity activity;
    private boolean firstOpen = true;//是否首次收到归因数据

    /**
     * Empty until gameInitSuccess copies it from the project config. Both HTTP requests prepend
     * it, so a request built before then has no host; new URL throws, and the error is caught
     * inside the request method.
     */
    private String baseURL = "";

    /**
     * SharedPrefs keys for the cached attribution-derived and server-derived switch values. Reads
     * of them default to the string "default" when nothing has been stored yet.
     */
    public static final String ADJUST_CONFIG = "adjust_config";
    private static final String APPSFLYER_CONFIG = "appsflyer_config";
    public static final String SERVER_CONFIG = "server_config";

    //是否刚启动游戏
    private boolean launch = true;

    /**
     * Last value sent as onStuffTurnChanged, either "true" or "false". It starts empty, so the
     * first decision always goes out, and later identical decisions are dropped by sendConfig.
     */
    private String sended = "";

    /**
     * Attribution source picked in gameInitSuccess: "appsflyer", "adjust", or empty when neither
     * id is configured. It is sent as the attribution query parameter, and getServerConfig uses it
     * to choose which cached attribution value to reread.
     */
    private String usReason = "";


    /**
     * Adds a full-width button over the activity content that forces the switch on through
     * changeStuffStatus and then hides itself. It creates views, so it must run on the UI thread;
     * gameInitSuccess calls it through runOnUiThread.
     */
    private void addTestButton(Activity activity) {
        Button button = new Button(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setText("切换兑换");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreSDK.getInstance().changeStuffStatus(true);
                view.setVisibility(View.GONE);
            }
        });
        activity.addContentView(button, layoutParams);
    }


    /**
     * 请求okState
     */
    private void getOKState(ConfigurationModel.OKSpin okSpin) {
        // Blocking GET, run on a worker thread from gameInitSuccess. The body is read before the
        // status check, so a 2xx code other than 200 reads the body but sends nothing. Error
        // statuses make getInputStream throw, which ends in the catch.
        String url = baseURL + "/google_pay?action=okstate&package=" + activity.getPackageName();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null; // 用于包裹输入流
        InputStream in;
        // 使用URL和HttpURLConnection获取网站的资源
        try {
            URL mURL = new URL(url);
            urlConnection = (HttpURLConnection) mURL.openConnection();
            // 设置超时时间
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setRequestMethod("GET");
            in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
            String result = stringBuffer.toString(); // 存放获取到的数据
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //回传okspin
                if (okSpin != null) {
                    okSpin.setState(result);
                    Gson gson = new Gson();
                    String json = gson.toJson(okSpin);
                    SDKCallbackManager.getInstance().callbackToGame("okSpinInfo", json);
                } else {
                    SDKCallbackManager.getInstance().callbackToGame("okState", result);
                }

            }
            Log.e(TAG, "getOKState::" + "code=" + urlConnection.getResponseCode() + "result::" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭输入流
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static CoreSDK getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CoreSDK.class) {
                if (instance == null) {
                    instance = new CoreSDK();
                }
            }
        }
        return instance;
    }

    private CoreSDK() {
    }

    /**
     * Expects init to have set the activity. A missing config or project section is reported as
     * onPluginInitFailed. Any later exception is printed and skips every remaining step; for
     * example, a throwing SensorsData call would skip attribution setup and the server config
     * request.
     */
    public void gameInitSuccess() {
        Log.e(TAG, "game_init");
        try {
            //加载Config文件
            ConfigurationModel configurationModel = ConfigurationModel.load(activity);
            if (configurationModel == null) {
                initFail("请依照文档将config.json文件放在项目的assets目录中");
                return;
            }
            //获取项目相关配置
            ConfigurationModel.ProjectBean projectBean = configurationModel.getProject();
            if (projectBean == null) {
                initFail("请依照文档将config.json文件放在项目的assets目录中");
                return;
            }
            //初始化ga配置
            GaEventTracker.getInstance().init(projectBean, activity);
            //拿到服务器地址
            baseURL = projectBean.getBaseUrl();
            ConfigurationModel.OKSpin okSpin = configurationModel.getOkSpin();
            //需要获取okState
            if (projectBean.isUseOK()) {
                // The lookup blocks on the network, so it runs on its own thread and answers
                // through callbacks instead of delaying the rest of init.
                new Thread(() -> getOKState(okSpin)).start();
            }

            //初始化google pay
            if (configurationModel.getGooglePayModel() != null && configurationModel.getGooglePayModel().isUseful()) {
                ShareTracePayManager.getInstance().init(activity);
            }
            //初始化主要信息
            String packageName = activity.getPackageName();
            String version = "";
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                version = packageInfo.versionName;
                // onPluginInitSuccess carries the app's versionName. It is only sent when the
                // package lookup succeeds.
                SDKCallbackManager.getInstance().callbackToGame("onPluginInitSuccess", version);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", SensorsDataAPI.sharedInstance().getDistinctId());
            SDKCallbackManager.getInstance().callbackToGame("loginSuccess", jsonObject.toString());
            //初始化广告归因、Sensor 参数
            String af_key = projectBean.getId1();
            String server_config = SharedPrefs.getString(activity, SERVER_CONFIG, "default");
            // AppsFlyer is chosen when getId1 is non-empty. Otherwise a non-empty getId2 selects
            // adjust, which here only picks its cached value and sets usReason. With neither id,
            // us_config stays the literal "appsflyer", which sendConfig treats as not open.
            // Example: no cached server value gives server "default" and us "appsflyer", so the
            // game is told false.
            String us_config = "appsflyer";
            if (!TextUtils.isEmpty(af_key)) {
                usReason = "appsflyer";
                us_config = SharedPrefs.getString(activity, APPSFLYER_CONFIG, "default");
                initAppsFlyerSDK(activity, af_key);
            } else if (!TextUtils.isEmpty(projectBean.getId2())) {
                usReason = "adjust";
                us_config = SharedPrefs.getString(activity, ADJUST_CONFIG, "default");
            }
            //如果是测试环境，则添加测试按钮
            if (projectBean.isTest()) {
                activity.runOnUiThread(() -> addTestButton(activity));
            }
            //获取服务器config
            initServeConfig(us_config, server_config);
            //gaid
            String gaid = SharedPrefs.getStringOrEmpty(activity, "gaid");
            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String adid = Adjust.getAdid();
            // Only non-empty ids are added, under the keys the game reads: gaid as idfa and
            // ANDROID_ID as idfv. If all three are empty, no sdkIDs callback is sent.
            JSONObject idJSON = new JSONObject();
            if (!TextUtils.isEmpty(gaid)) {
                idJSON.put("idfa", gaid);
            }
            if (!TextUtils.isEmpty(android_id)) {
                idJSON.put("idfv", android_id);
            }
            if (!TextUtils.isEmpty(adid)) {
                idJSON.put("adid", adid);
            }
            if (idJSON.length() != 0) {
                SDKCallbackManager.getInstance().callbackToGame("sdkIDs", idJSON.toString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 获取项目配置中的baseURL
     */
    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Must run before gameInitSuccess. AppLovin failures are only logged, so Facebook setup still
     * runs.
     */
    public void init(Activity activity) {
        Log.e(TAG, "sdk_init::" + "0.0.0.7");
        this.activity = activity;
        try {
            initAppLovinSDK();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        initFB();
    }

    /**
     * 获取服务器config
     */
    public void initServeConfig(String us_config, String server_config) {
        // Pushes the cached decision first, so the game gets a switch state without waiting for
        // the network; the worker thread may later send a different one.
        sendConfig(us_config, server_config);
        try {
            String packageName = activity.getPackageName();
            // idfv and idfa are always sent empty here. media_source is whatever the AppsFlyer
            // listener stored earlier, or empty on a first launch before attribution arrives.
            String url = baseURL + "/sdkconfig?package_name=" + packageName + "&distinct_id=" + SensorsDataAPI.sharedInstance().getDistinctId() + "&gaid=" + SharedPrefs.getStringOrEmpty(activity, "gaid") + "&idfv=" + "" + "&idfa=&attribution=" + usReason + "&media_source=" + URLEncoder.encode(SharedPrefs.getStringOrEmpty(activity, "media_source"), "UTF-8");
            new Thread(() -> getServerConfig(url)).start();
        } catch (Exception exception) {
            // Any exception while building the URL, such as an encoding error, is reported to the
            // game as an init failure.
            initFail(exception.getLocalizedMessage());
            exception.printStackTrace();
        }
    }

    /**
     * 请求服务器config
     */
    private void getServerConfig(String url) {
        // Blocking GET on the worker thread started by initServeConfig. Any failure is tracked as
        // get_server_error and leaves the cached values unchanged. This includes a reply without
        // redeem, which makes getString throw.
        Log.e(TAG, "getServerConfig::" + url);
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null; // 用于包裹输入流
        InputStream in;
        // 使用URL和HttpURLConnection获取网站的资源
        try {
            URL mURL = new URL(url);
            urlConnection = (HttpURLConnection) mURL.openConnection();
            // 设置超时时间
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setRequestMethod("GET");
            in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
            String result = stringBuffer.toString(); // 存放获取到的数据
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject resultJson = new JSONObject(result);
                String server_config = resultJson.getString("redeem");
                String us_config;
                // Reread at reply time, because an attribution callback may have stored a newer
                // value while the request was in flight.
                if ("adjust".equals(usReason)) {
                    us_config = SharedPrefs.getString(activity, ADJUST_CONFIG, "default");
                } else {
                    us_config = SharedPrefs.getString(activity, APPSFLYER_CONFIG, "default");
                }
                // The redeem value is cached before it is sent, so later fallbacks reuse it
                // (repeat launches and attribution failures). thresholds becomes null when the
                // reply lacks it.
                SharedPrefs.putString(activity, SERVER_CONFIG, server_config);
                SDKApplication.thresholds = resultJson.optString("thresholds", null);
                sendConfig(us_config, server_config);
                HashMap<String, Object> dM = new HashMap<>();
                dM.put("redeem", server_config);
                AnalyticsReporter.getInstance().trackEvent(SERVER_CONFIG, dM);

            }
            Log.e(TAG, result);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> dM = new HashMap<>();
            dM.put("error_msg", e.getMessage());
            AnalyticsReporter.getInstance().trackEvent("get_server_error", dM);
        } finally {
            // 关闭输入流
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onStart(Activity activity) {

    }

    public void onResume(Activity activity) {
        // The first resume after startup is skipped through launch. Each later resume asks the pay
        // manager to refresh subscription status.
        if (!launch) {
            ShareTracePayManager.getInstance().backAndGetSubStatus();
        }
        launch = false;

    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Init失败回调
     */
    private void initFail(String message) {
        // Callers stop their own work after this, so the game receives either this or
        // onPluginInitSuccess from gameInitSuccess, not both.
        SDKCallbackManager.getInstance().callbackToGame("onPluginInitFailed", message);
    }

    /**
     * 发送config结果
     */
    private synchronized void sendConfig(String us_config, String server_config) {
        // Synchronized because it is reached from gameInitSuccess, the server worker thread and
        // AppsFlyer callbacks, and sended must be checked and updated together. A non-default
        // server value decides alone; otherwise the attribution value does. Examples: us "open"
        // with server "close" gives false; us "open" with server "default" gives true; "close"
        // with "default" gives false.
        Log.d(TAG, "config::" + server_config + "::" + us_config);
        if ("default".equals(us_config) && "default".equals(server_config)) {
            // With neither value known, nothing is sent and sended is untouched, so the game keeps
            // whatever state it already has.
            Log.e(TAG, "No_config");
            return;
        }
        if ("default".equals(server_config)) {
            //没有服务器config，则只根据归因数据判断
            if ("open".equals(us_config)) {
                //打开功能
                if (!sended.equals("true")) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "true");
                    sended = "true";
                }
            } else {
                //关闭功能
                if (!sended.equals("false")) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    sended = "false";
                }
            }
        } else {//根据服务器数据判断是否开启兑换
            if ("open".equals(server_config)) {
                //打开功能
                if (!sended.equals("true")) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "true");
                    sended = "true";
                }
            } else {
                //关闭功能
                if (!sended.equals("false")) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    sended = "false";
                }
            }
        }
    }


    /**
     * 初始化Facebook SDK
     */
    private void initFB() {

        // Checks by reflection that the Facebook class loads and returns quietly if it does not.
        // Otherwise it enables auto init and automatic app event logging.
        boolean importedToJavaSDK = false;
        try {
            Class.forName("com.facebook.FacebookSdk");
            importedToJavaSDK = true;
        } catch (Exception e) {
        }
        if (!importedToJavaSDK) {
            return;
        }
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        Log.e(TAG, "fb init success::" + FacebookSdk.getAutoInitEnabled() + "::" + FacebookSdk.getAutoLogAppEventsEnabled());
        try {
            // Wrapped on its own so a failure reading the token is only logged after the settings
            // above have taken effect.
            Log.e(TAG, "fb init success::" + FacebookSdk.getClientToken());
        } catch (Exception e) {
            Log.e(TAG, "client token::" + e.getMessage());
        }
    }


    /**
     * Registers the conversion listener and starts tracking. The listener fires later and supplies
     * the attribution half of sendConfig, caching it under APPSFLYER_CONFIG.
     */
    private void initAppsFlyerSDK(Activity activity, String key) {
        Log.e(TAG, "initAppsFlyerSDK::" + key);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                //只处理第一次收到的归因数据
                if (!firstOpen) {
                    return;
                }
                firstOpen = false;
                Set<String> keys = data.keySet();
                // On a repeat launch the cached pair is replayed instead of reclassifying the
                // install. A missing or non-Boolean is_first_launch falls through to the full
                // handling below.
                if (keys.contains("is_first_launch")) {
                    Object o = data.get("is_first_launch");
                    if (o instanceof Boolean) {
                        if (!(boolean) o) {
                            //非第一次启动，使用本地保存的开关数据
                            Log.e(TAG, "非第一次启动");
                            String server_config = SharedPrefs.getString(activity, SERVER_CONFIG, "default");
                            String us_config = SharedPrefs.getString(activity, APPSFLYER_CONFIG, "default");
                            sendConfig(us_config, server_config);
                            return;
                        }
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // media_source defaults to organic when absent. It is stored for the sdkconfig
                    // request and registered as a SensorsData super property.
                    if (keys.contains("media_source")) {
                        String source = data.get("media_source") + "";
                        jsonObject.put("$media_source", source);
                        SharedPrefs.putString(activity, "media_source", source
                        );
                    } else {
                        jsonObject.put("$media_source", "organic");
                        SharedPrefs.putString(activity, "media_source", "organic"
                        );
                    }
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "第一次启动");
                AnalyticsReporter.getInstance().trackEvent("appsflyer", data);
                for (String attrName : data.keySet()) {
                    Log.d(TAG, "attribute_conversion: " + attrName + " = " + data.get(attrName));
                    if ("af_status".equals(attrName)) {
                        String server_config = SharedPrefs.getString(activity, SERVER_CONFIG, "default");
                        String us_config;
                        // An af_status equal to Organic maps to close; any other value maps to
                        // open. The result is cached, then combined with the cached server value.
                        // Example: Non-organic with server "default" sends true.
                        if ("Organic".equals(data.get(attrName))) {
                            //自然安装
                            Log.e(TAG, "自然安装");
                            us_config = "close";
                        } else {
                            us_config = "open";
                        }
                        SharedPrefs.putString(activity, APPSFLYER_CONFIG, us_config);
                        sendConfig(us_config, server_config);
                    }
                }

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
                HashMap<String, Object> dM = new HashMap<>();
                dM.put("errorMessage", errorMessage);
                AnalyticsReporter.getInstance().trackEvent("onConversionDataFail", dM);
                //归因失败，获取服务器和本地config，设置开关状态
                String server_config = SharedPrefs.getString(activity, SERVER_CONFIG, "default");
                String us_config = SharedPrefs.getString(activity, APPSFLYER_CONFIG, "default");
                sendConfig(us_config, server_config);
            }

            /* App Open Attribution. (Deep Linking) */
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                for (String attrName : data.keySet()) {
                    Log.d(TAG, "attribute_open: " + attrName + " = " + data.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                HashMap<String, Object> dM = new HashMap<>();
                dM.put("errorMessage", errorMessage);
                AnalyticsReporter.getInstance().trackEvent("onAttributionFailure", dM);
                // Same fallback as a conversion failure.
                String server_config = SharedPrefs.getString(activity, SERVER_CONFIG, "default");
                String af_config = SharedPrefs.getString(activity, APPSFLYER_CONFIG, "default");
                sendConfig(af_config, server_config);
            }
        };
        AppsFlyerLib.getInstance().init(key, conversionListener, activity);
        AppsFlyerLib.getInstance().start(activity);
    }


    private void initAppLovinSDK() {
        // Returns without doing anything when the static config or its AppLovin section is
        // missing. After initialization completes, each ad type with a non-empty unit id is set
        // up: rewarded and interstitial ads are loaded, and the banner is attached to the
        // activity's content root.
        ConfigurationModel config = ConfigurationModel.getConfig();
        if (config == null) return;
        ConfigurationModel.AppLovinBean appLovin = config.getApplovin();
        if (appLovin == null) return;

        AppLovinSdk.getInstance(activity).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(activity, configuration -> {
            // AppLovin SDK is initialized, start loading ads
            if (appLovin.isDebug())
                AppLovinSdk.getInstance(activity).showMediationDebugger();
            Log.d("ShareTraceSDK", "AppLovin SDK is initialized, start loading ads");

            String video = appLovin.getVideo();
            if (video != null && !"".equals(video)) {
                RewardedAd instance = RewardedAd.getInstance();
                instance.withAdUnitId(video);
                instance.load(activity);
            }

            String inter = appLovin.getInter();
            if (inter != null && !"".equals(inter)) {
                InterstitialAd instance = InterstitialAd.getInstance();
                instance.withAdUnitId(inter);
                instance.load(activity);
            }

            String banner = appLovin.getBanner();
            if (banner != null && !"".equals(banner)) {
                BannerAd instance = BannerAd.getInstance();
                instance.withAdUnitId(banner);
                instance.attach(activity, (ViewGroup) activity.findViewById(android.R.id.content));
            }
        });


    }

    /**
     * 展示AppLovin广告Debug窗口
     */
    public void showADDebug() {
        // The debugger only opens once AppLovin has finished initializing; earlier calls do
        // nothing.
        if (AppLovinSdk.getInstance(activity).isInitialized())
            AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    public void jumpWeb(String url) {
        // Null or empty urls are ignored. The VIEW intent goes to whichever app handles the
        // scheme, and a failure such as no handler is printed instead of reaching the game.
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivityWithLog(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            // Limited to the Play Store app package; on a device without it, startActivity throws
            // and the catch only prints the error.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithLog(activity, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 记录日志后启动Activity，intent为空时不启动
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        // Logs before the null check, so a null intent is still logged but never started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public void changeStuffStatus(boolean status) {
        // Sends straight to the game without updating sended, so a later sendConfig compares
        // against the last value it sent itself, not this one.
        SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "" + status);
    }


}
