package cn.net.solvono.sharetracesdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.SharedPrefs;
import backend.BackendServer;

import com.appsflyer.AppsFlyerLib;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private static final String T = "SDKCallbackManager onStuffTurnChanged true", F = "SDKCallbackManager onStuffTurnChanged false";
    /**
     * Points the backend at port 1 on the local host, where the tests expect the config request to
     * fail with get_server_error.
     */
    private static final String BAD = "{\"project\":{\"baseUrl\":\"http://127.0.0.1:1\",\"id1\":\"k\"}}";

    @After
    public void putBack() {
        AppsFlyerLib.setNextConversionData(null);
        AppsFlyerLib.failNextStart(null);
    }

    private static String pref(String key) {
        return SharedPrefs.getStringOrEmpty(RuntimeEnvironment.getApplication(), key);
    }

    private static long count(List<String> list, String prefix) {
        return list.stream().filter(s -> s.startsWith(prefix)).count();
    }

    private static boolean tracked(String event) {
        return count(logs("SensorsData"), event + " {") > 0;
    }

    /**
     * Passing a messages().size() saved earlier limits the result to what a later launch sent.
     */
    private static List<String> turns(int from) {
        List<String> all = messages();
        return all.subList(from, all.size()).stream().filter(m -> m.contains(" onStuffTurnChanged ")).collect(Collectors.toList());
    }

    private static boolean has(String method) {
        return count(messages(), "SDKCallbackManager " + method + " ") > 0;
    }

    @Test
    public void initAnswersGameAndServerValueWins() throws Exception {
        launch();
        BackendServer.redeem = "open";
        // Two sdkIDs messages are sent before init, and the last assertion expects a third one
        // after it.
        assertTrue(await(() -> count(messages(), "SDKCallbackManager sdkIDs") == 2));
        GameBridge.init();
        assertTrue(await(() -> tracked("server_config") && tracked("appsflyer") && has("okSpinInfo") && has("subsAvailable")));
        String id = SensorsDataAPI.sharedInstance().getDistinctId();
        assertTrue(sent("onPluginInitSuccess", "0.0.0.7"));
        assertTrue(sent("loginSuccess", "{\"account\":\"" + id + "\"}"));
        assertTrue(logs("GaClient").get(0).startsWith("init key=ga-key "));
        assertTrue(sent("okSpinInfo", "{\"placements\":\"10001\",\"state\":\"0\",\"appKey\":\"okspin-app-key\"}"));
        assertTrue(logs("AppsFlyer").contains("init appsflyer-dev-key"));
        // The request carries the SensorsData distinct id and the stored gaid. idfv and idfa are
        // empty, and with no conversion data queued the media source is organic.
        assertTrue(BackendServer.requests().contains("/sdkconfig?package_name=cn.net.solvono.sharetracesdk&distinct_id=" + id
                + "&gaid=" + pref("gaid") + "&idfv=&idfa=&attribution=appsflyer&media_source=organic"));
        assertTrue(logs("SensorsData").stream().anyMatch(s -> s.startsWith("server_config {") && s.contains("\"redeem\":\"open\"")));
        assertEquals("open", pref("server_config"));
        assertEquals("close", pref("appsflyer_config"));
        assertEquals("organic", pref("media_source"));
        // The server's redeem=open wins: the last switch message is true even though
        // appsflyer_config was stored as close.
        assertEquals(T, turns(0).get(turns(0).size() - 1));
        assertEquals(3, count(messages(), "SDKCallbackManager sdkIDs"));
    }

    @Test
    public void initWithAdjustFallsBackOnceAndTestButtonTurnsOn() throws Exception {
        // With id2 set, the request says attribution=adjust, and neither GA nor AppsFlyer logs
        // anything. test:true adds a button as the last child of the content view.
        ViewGroup content = launch("{\"project\":{\"baseUrl\":\"http://127.0.0.1:8765\",\"id2\":\"t\",\"gaKey\":\"k\",\"useOK\":true,\"test\":true}}").get().findViewById(android.R.id.content);
        GameBridge.init();
        assertTrue(await(() -> tracked("server_config") && has("okState")));
        assertTrue(sent("okState", "0"));
        assertTrue(logs("GaClient").isEmpty());
        assertTrue(logs("AppsFlyer").isEmpty());
        assertFalse(has("subsAvailable"));
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.endsWith("attribution=adjust&media_source=organic")));
        // The organic Adjust attribution gives a single false; clicking the button then sends true
        // and hides the button.
        assertEquals(List.of(F), turns(0));
        View button = content.getChildAt(content.getChildCount() - 1);
        button.performClick();
        assertEquals(List.of(F, T), turns(0));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void appsFlyerConversionFailuresAndMissingConfiguration() throws Exception {
        // Queued non-organic data with media source fb: the server call fails, yet the switch
        // turns on, and fb and open are stored.
        AppsFlyerLib.setNextConversionData(Map.of("af_status", "Non-organic", "media_source", "fb", "is_first_launch", true));
        launch(BAD);
        GameBridge.init();
        assertTrue(await(() -> tracked("get_server_error") && turns(0).size() == 1));
        assertEquals(List.of(T), turns(0));
        assertEquals("fb", pref("media_source"));
        assertEquals("open", pref("appsflyer_config"));
        assertTrue(tracked("appsflyer"));
        int second = messages().size();
        // On a second launch the conversion data comes again, but the appsflyer event stays
        // tracked once and the switch again sends only true.
        launch(BAD);
        GameBridge.init();
        assertTrue(await(() -> count(logs("AppsFlyer"), "conversion ") == 2));
        assertEquals(List.of(T), turns(second));
        assertEquals("open", pref("appsflyer_config"));
        assertEquals(1, count(logs("SensorsData"), "appsflyer {"));
        int third = messages().size();
        // On a third launch the AppsFlyer start fails. appsflyer_config is set to close before
        // that failure lands and back to open before an attribution failure, and each failure adds
        // one switch message, giving true, false, true.
        AppsFlyerLib.failNextStart("offline");
        launch(BAD);
        GameBridge.init();
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "appsflyer_config", "close");
        assertTrue(await(() -> tracked("onConversionDataFail") && turns(third).size() == 2));
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "appsflyer_config", "open");
        AppsFlyerLib.reportAttributionFailure("bad");
        assertTrue(await(() -> tracked("onAttributionFailure") && turns(third).size() == 3));
        assertEquals(List.of(T, F, T), turns(third));
        // An empty configuration.json with the application created again makes init report
        // onPluginInitFailed.
        configure("");
        RuntimeEnvironment.getApplication().onCreate();
        GameBridge.init();
        assertTrue(awaitSent("onPluginInitFailed"));
    }

    @Test
    public void jumpAndToStoreOpenViewIntents() throws Exception {
        ShadowActivity a = shadowOf(launch().get());
        // An empty url starts no activity; a url opens a VIEW intent on it.
        GameBridge.Jump("");
        assertNull(a.getNextStartedActivity());
        GameBridge.Jump("https://example.com/a");
        Intent i = a.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", i.getAction() + " " + i.getDataString());
        // toStore opens a market details link for this app's package, aimed at the Play Store
        // package.
        GameBridge.toStore();
        i = a.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=cn.net.solvono.sharetracesdk com.android.vending",
                i.getAction() + " " + i.getDataString() + " " + i.getPackage());
    }
}
