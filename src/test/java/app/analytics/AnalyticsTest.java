/*
 * Robolectric tests that launch the game host and check which ad and game events reach the
 * SensorsData log, the game's eventCallback and the GaClient log. Static GameHost helpers (launch,
 * logs, sent, messages, await) start the app and read what it recorded.
 */
package app.analytics;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;

import cn.net.solvono.sharetracesdk.GameBridge;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Expected eventCallback JSON for the video unit: the first %s is ad_event, the second is
     * extra fields placed before the closing brace, e.g. "" for a request.
     */
    private static final String CB = "{\"ad_event\":\"%s\",\"ad_type\":\"video\",\"media\":\"max\",\"media_unit_id\":\"video-unit\"%s}";

    /**
     * failLoads is static, so resetting it keeps one test's failing loads out of the next.
     */
    @After
    public void restore() {
        AppLovinSdk.failLoads = false;
    }

    /**
     * Waits for a SensorsData line starting with the event name plus a space, then returns the
     * first; the space stops longer names with the same prefix from matching.
     */
    private static String tracked(String event) throws Exception {
        assertTrue(await(() -> logs("SensorsData").stream().anyMatch(m -> m.startsWith(event + " "))));
        return logs("SensorsData").stream().filter(m -> m.startsWith(event + " ")).findFirst().get();
    }

    private static void has(String line, String... pairs) {
        // The whole line is the failure message, so a missing pair shows what was logged.
        for (String p : pairs) assertTrue(line, line.contains(p));
    }

    @Test
    public void adEventsCarryAdFieldsAndReachGame() throws Exception {
        launch();
        has(tracked("reward_onAdLoaded"), "\"label\":\"REWARDED\"", "\"displayName\":\"Rewarded\"",
                "\"adUnitId\":\"video-unit\"", "\"networkName\":\"AppLovin\"", "\"placement\":\"\"",
                "\"networkPlacement\":\"applovin_video-unit\"", "\"creativeId\":\"creative_", "\"revenue\":0.002");
        assertTrue(sent("eventCallback", String.format(CB, "request", "")));
        assertTrue(sent("eventCallback", String.format(CB, "fill",
                ",\"ad_platform\":\"AppLovin\",\"ad_unit_id\":\"applovin_video-unit\",\"ad_revenue\":0.002")));
        AnalyticsReporter r = AnalyticsReporter.getInstance();
        // Of these two calls only the request may reach the game, and the assertion below expects
        // it without ad_platform, ad_unit_id or ad_revenue even though an ad is passed.
        r.reportAdToGame("", "video", "x", null);
        r.reportAdToGame("request", "video", "x", new MaxAd("x", MaxAdFormat.REWARDED));
        assertEquals(List.of("SDKCallbackManager eventCallback {\"ad_event\":\"request\",\"ad_type\":\"video\",\"media\":\"max\",\"media_unit_id\":\"x\"}"),
                messages().stream().filter(m -> m.contains("\"x\"")).toList());
    }

    @Test
    public void adLoadErrorCarriesCodeMessageAndInfo() throws Exception {
        // Makes the stubbed SDK fail every load; the config points the video unit at fail-unit.
        AppLovinSdk.failLoads = true;
        launch("{\"project\":{\"baseUrl\":\"http://127.0.0.1:8765\"},\"applovin\":{\"video\":\"fail-unit\"}}");
        has(tracked("reward_onAdLoadFailed"), "\"errorCode\":204", "\"message\":\"No fill\"",
                "\"failureInfo\":\"AppLovin: No fill\"");
    }

    @Test
    public void gaSilentWithoutKeyAndSecret() throws Exception {
        // gaKey is set but no secret, so events must still be tracked while GaClient logs nothing.
        launch("{\"project\":{\"baseUrl\":\"http://127.0.0.1:8765\",\"gaKey\":\"k\"}}");
        GameBridge.init();
        GameBridge.logEvent("level_up");
        GameBridge.logEventNormal("buy", "{\"item\":\"sword\"}");
        GameBridge.logEventStatus("level", "3");
        // Exactly one level_up line, so the event is tracked once.
        assertEquals(1, logs("SensorsData").stream().filter(m -> m.startsWith("level_up ")).count());
        assertTrue(logs("GaClient").isEmpty());
    }
}
