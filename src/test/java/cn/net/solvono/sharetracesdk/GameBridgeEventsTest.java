/*
 * Checks how GameBridge's logging calls reach the SensorsData and GA trackers, read back from
 * their log tags. start relaunches the host, which renews the plug-in's singletons, and then calls
 * init. Shared preferences are left as they are, so a second start within a test acts as a
 * relaunch of the same install.
 */
package cn.net.solvono.sharetracesdk;

import static cn.net.solvono.sharetracesdk.GameHost.logs;
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeEventsTest {
    private static void start() throws Exception {
        GameHost.launch();
        GameBridge.init();
    }

    private static List<String> sensors(String event) {
        // The event name must be followed by a space, so a search for "level" does not also count
        // "level_up".
        return logs("SensorsData").stream().filter(m -> m.startsWith(event + " ")).toList();
    }

    private static List<String> ga() {
        // Drops GA's init line, so that only event lines remain.
        return logs("GaClient").stream().filter(m -> !m.startsWith("init key=ga-key ")).toList();
    }

    @Test
    public void logEventTracksEveryTimeButPayPalOncePerInstall() throws Exception {
        String[] payPal = {"PayPal_impression", "PayPal_reward_success", "Paypal_client_open",
                "PayPal_click", "PayPal_reward_show", "Paypal_homepage"};
        start();
        GameBridge.logEvent("level_up");
        GameBridge.logEvent("level_up");
        for (String e : payPal) GameBridge.logEvent(e);
        // After this relaunch the PayPal events no longer reach SensorsData, while GA still gets
        // every one of them each time.
        start();
        for (String e : payPal) GameBridge.logEvent(e);
        assertEquals(2, sensors("level_up").size());
        for (String e : payPal) {
            assertEquals(e, 1, sensors(e).size());
            assertEquals(2, ga().stream().filter(e::equals).count());
        }
        assertEquals(2, ga().stream().filter("level_up"::equals).count());
    }

    @Test
    public void logEventNormalSendsPropertiesAndGaName() throws Exception {
        start();
        GameBridge.logEventNormal("buy", "{\"item\":\"sword\"}");
        GameBridge.logEventNormal("purchase_fail",
                "{\"purchase_type\":\"inapp\",\"purchase_scene\":\"shop\",\"purchase_id\":\"gem\"}");
        GameBridge.logEventNormal("purchase_done", "{\"purchase_type\":\"inapp\",\"purchase_scene\":\"shop\"}");
        GameBridge.logEventNormal("engine_info", "{\"a\":\"b\"}");
        GameBridge.logEventNormal("bad", "{nope");
        assertTrue(sensors("buy").get(0).contains("\"item\":\"sword\""));
        assertTrue(sensors("purchase_fail").get(0).contains("\"purchase_type\":\"inapp\""));
        // GA gets name:key_value built from one property, and that property alone as JSON: item
        // for buy, purchase_id for purchase_fail, and purchase_scene for purchase_done.
        // engine_info and the malformed JSON reach neither tracker.
        assertEquals(List.of("buy:item_sword {\"item\":\"sword\"}",
                "purchase_fail:purchase_id_gem {\"purchase_id\":\"gem\"}",
                "purchase_done:purchase_scene_shop {\"purchase_scene\":\"shop\"}"), ga());
        assertEquals(List.of(), sensors("engine_info"));
        assertEquals(List.of(), sensors("bad"));
    }

    @Test
    public void logEventStatusSendsPairAndGaDropsEmptyParts() throws Exception {
        start();
        GameBridge.logEventStatus("level", "3");
        // An empty status or an empty name leaves no GA line, so only level:3 remains.
        GameBridge.logEventStatus("level", "");
        GameBridge.logEventStatus("", "3");
        assertTrue(sensors("level").get(0).contains("\"level\":\"3\""));
        assertEquals(List.of("level:3"), ga());
    }
}
