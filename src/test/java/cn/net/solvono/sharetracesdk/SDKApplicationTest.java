/*
 * Checks what SDKApplication does at start, which Robolectric runs before each test. This covers
 * the SensorsData start options, the gaid lookup and its use in events, a first-launch time that
 * is kept across restarts, and Adjust starting only with id2. A second test follows Adjust
 * attribution into preferences, tracking, the backend request and the game.
 */
package cn.net.solvono.sharetracesdk;

import android.app.Application;

import app.prefs.SharedPrefs;
import backend.BackendServer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SDKApplicationTest {
    private static long count(List<String> list, String prefix) {
        return list.stream().filter(s -> s.startsWith(prefix)).count();
    }

    private static String pref(String key) {
        return SharedPrefs.getStringOrEmpty(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void startsSensorsGaidFirstLaunchAndAdjustOnlyWithId2() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The line is "start " followed by JSON, so substring(6) leaves just the options object.
        JSONObject start = new JSONObject(logs("SensorsData").stream().filter(s -> s.startsWith("start ")).findFirst().get().substring(6));
        assertEquals("http://127.0.0.1:8765/sa", start.getString("server_url"));
        assertEquals(15000, start.getInt("flush_interval"));
        assertEquals(50, start.getInt("flush_bulk_size"));
        // The gaid is fetched asynchronously, so the test waits until it is stored.
        assertTrue(await(() -> !pref("gaid").isEmpty()));
        String gaid = pref("gaid");
        assertTrue(logs("SensorsData").stream().anyMatch(s -> s.startsWith("AppInstall ") && s.contains("\"$gaid\":\"" + gaid + "\"")));
        GameBridge.logEvent("probe");
        assertTrue(logs("SensorsData").stream().anyMatch(s -> s.startsWith("probe ") && s.contains(gaid)));
        // timeMillis must already be set and must stay equal after the second onCreate below.
        long first = SharedPrefs.getLongOrZero(app, "timeMillis");
        assertTrue(first > 0);
        configure("{\"project\":{\"id1\":\"k\"}}");
        app.onCreate();
        assertEquals(first, SharedPrefs.getLongOrZero(app, "timeMillis"));
        // Exactly one Adjust onCreate is logged across both starts; the second start, whose
        // project has only id1, adds none.
        assertEquals(1, count(logs("Adjust"), "onCreate "));
        assertTrue(await(() -> count(messages(), "SDKCallbackManager sdkIDs {") == 3));
        // The stored gaid is sent to the game as idfa in sdkIDs.
        assertTrue(messages().stream().anyMatch(m -> m.contains("sdkIDs") && m.contains("\"idfa\":\"" + gaid + "\"")));
    }

    @Test
    public void adjustAttributionIsStoredTrackedAndSentToGame() throws Exception {
        launch("{\"project\":{\"baseUrl\":\"http://127.0.0.1:8765\",\"id2\":\"t\"}}");
        // Adjust's initial organic attribution reaches the game with channel Organic and ad_cost
        // 0.0, and is stored as adjust_config close.
        assertTrue(sent("eventCallback", "{\"channel\":\"Organic\",\"ad_cost\":\"0.0\"}"));
        assertEquals("close", pref("adjust_config"));
        assertEquals("organic", pref("media_source"));
        assertEquals(Adjust.getAdid(), pref("adjust_adid"));
        assertTrue(count(logs("SensorsData"), "adjust {") == 1);
        assertTrue(messages().stream().anyMatch(m -> m.contains("sdkIDs") && m.contains("\"adid\":\"" + Adjust.getAdid())));
        // Nothing is asked of the backend before GameBridge.init.
        assertTrue(BackendServer.requests().isEmpty());
        GameBridge.init();
        AdjustAttribution paid = new AdjustAttribution();
        paid.network = "Meta";
        paid.campaign = "c";
        paid.adgroup = "g";
        paid.creative = "r";
        paid.costAmount = 0.5;
        paid.costCurrency = "USD";
        // A paid Meta attribution after init triggers a second sdkconfig request with that media
        // source, a full eventCallback, adjust_config open and a switch turned on.
        Adjust.deliverAttribution(paid);
        assertTrue(await(() -> count(BackendServer.requests(), "/sdkconfig") == 2));
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.endsWith("attribution=adjust&media_source=Meta")));
        assertTrue(sent("eventCallback", "{\"channel\":\"Meta\",\"campaign_name\":\"c\",\"adgroup_name\":\"g\","
                + "\"creative_name\":\"r\",\"ad_cost\":\"0.5\",\"ad_cost_currency\":\"USD\"}"));
        assertEquals("open", pref("adjust_config"));
        assertEquals("Meta", pref("media_source"));
        assertTrue(sent("onStuffTurnChanged", "true"));
    }
}
