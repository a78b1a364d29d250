/*
 * Drives the ad paths of the plug-in through GameBridge under Robolectric, using a stubbed
 * AppLovin SDK whose static flags force load failures or show failures, or set the revenue of each
 * ad. Each test launches a fresh host, calls the bridge and runs the main looper. It then checks
 * the SensorsData, Firebase, AppLovinSdk and UnityPlayer log lines and the messages that reached
 * the game. restore runs after every test and puts the static flags and the fetched revenue
 * thresholds back, because otherwise they would carry into the next test.
 */
package cn.net.solvono.sharetracesdk;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.prefs.SharedPrefs;
import backend.BackendServer;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import java.time.Duration;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @After
    public void restore() throws Exception {
        AppLovinSdk.failLoads = false;
        AppLovinSdk.failShows = false;
        AppLovinSdk.adRevenue = 0.002;
        SDKApplication.thresholds = null;
    }

    /**
     * Counts one tag's log lines by prefix, so "loadAd " counts the loads of every ad format
     * together.
     */
    private static long count(String tag, String text) {
        return logs(tag).stream().filter(m -> m.startsWith(text)).count();
    }

    /**
     * Moves the main looper's clock forward by ms and runs what falls due; the 5-second retry
     * timing is stepped through this way.
     */
    private static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The JSON must begin with ad_event and then ad_type in that order; a payload with the keys
     * the other way round would not match.
     */
    private static boolean callback(String event, String type) {
        return messages().stream().anyMatch(m -> m.startsWith("SDKCallbackManager eventCallback {\"ad_event\":\""
                + event + "\",\"ad_type\":\"" + type + "\""));
    }

    @Test
    public void rewardedVideo() throws Exception {
        launch();
        assertTrue(GameBridge.hasRewardedVideoAd("shop"));
        assertTrue(GameBridge.hasRewardedVideoAd("shop"));
        // hasRewardedVideoAd ran twice, yet each PayPal event is logged only once, while
        // click_reward is logged on both calls with its gameEntry.
        assertEquals(1, count("SensorsData", "PayPal_impression"));
        assertEquals(1, count("SensorsData", "PayPal_click"));
        assertEquals(2, logs("SensorsData").stream().filter(m -> m.startsWith("click_reward") && m.contains("\"gameEntry\":\"shop\"")).count());
        assertEquals(3, messages().stream().filter(m -> m.contains("\"ad_event\":\"request\",\"ad_type\":\"video\"")).count());
        GameBridge.showRewardedVideoAd("bonus");
        // The show finishes asynchronously, so the test waits for the closed message before it
        // checks the start, reward and closed messages for the bonus entry.
        assertTrue(awaitSent("onRewardedVideoAdClosed"));
        for (String m : new String[]{"onRewardedVideoAdPlayStart", "onReward", "onRewardedVideoAdClosed"})
            assertTrue(m, sent(m, "bonus"));
        assertTrue(callback("impression", "video") && callback("reward", "video"));
        assertEquals(1, count("SensorsData", "reward_onUserRewarded"));
        assertEquals(1, count("SensorsData", "PayPal_reward_success"));
        assertEquals(1, count("Firebase", "Ad_Impression_Revenue adFormat=Rewarded"));
        // The count of 2 means one more rewarded load follows the load made at launch.
        assertEquals(2, count("AppLovinSdk", "onAdLoaded REWARDED"));
    }

    @Test
    public void interstitial() throws Exception {
        launch();
        assertTrue(GameBridge.hasInterstitialAd("level"));
        assertTrue(callback("request", "interstitial"));
        GameBridge.showInterstitialAd("win");
        assertTrue(awaitSent("onInterstitialAdClosed"));
        assertTrue(sent("onInterstitialAdShow", "win") && sent("onInterstitialAdClosed", "win"));
        assertTrue(callback("impression", "interstitial"));
        assertEquals(1, count("SensorsData", "inter_onAdDisplayed"));
        assertEquals(1, count("Firebase", "Ad_Impression_Revenue adFormat=Interstitial"));
        assertEquals(2, count("AppLovinSdk", "onAdLoaded INTERSTITIAL"));
    }

    @Test
    public void failedShowClosesAndReloads() throws Exception {
        launch();
        assertTrue(GameBridge.hasRewardedVideoAd("a") && GameBridge.hasInterstitialAd("b"));
        // Even when showing fails, both formats must still send their closed message, send no
        // reward and load once more.
        AppLovinSdk.failShows = true;
        GameBridge.showRewardedVideoAd("bonus");
        GameBridge.showInterstitialAd("win");
        idle();
        assertTrue(sent("onRewardedVideoAdClosed", "bonus") && sent("onInterstitialAdClosed", "win"));
        assertFalse(sent("onReward", "bonus"));
        assertEquals(2, count("AppLovinSdk", "onAdLoaded REWARDED"));
        assertEquals(2, count("AppLovinSdk", "onAdLoaded INTERSTITIAL"));
    }

    @Test
    public void loadsRetryEvery5sUntilReady() throws Exception {
        AppLovinSdk.failLoads = true;
        launch();
        assertFalse(GameBridge.hasRewardedVideoAd("a") || GameBridge.hasInterstitialAd("b"));
        // The count of 5 covers the loads issued by the launch itself; a count still at 5 after
        // 4999 ms shows that the retry waits the full 5000 ms.
        assertEquals(5, count("AppLovinSdk", "loadAd "));
        idleMs(4999);
        assertEquals(5, count("AppLovinSdk", "loadAd "));
        idleMs(1);
        // At exactly 5000 ms two more loads go out, which takes the count from 5 to 7.
        assertEquals(7, count("AppLovinSdk", "loadAd "));
        AppLovinSdk.failLoads = false;
        idleMs(10000);
        // Loads now succeed, and 10000 ms more adds only 2: the round at 10 s succeeds, and the
        // absence of a round at 15 s shows that no further retry is scheduled.
        assertEquals(9, count("AppLovinSdk", "loadAd "));
        assertTrue(GameBridge.hasRewardedVideoAd("a") && GameBridge.hasInterstitialAd("b"));
    }

    @Test
    public void emptyVideoUnitLoadsNothing() throws Exception {
        // With an empty video unit id no rewarded load is ever issued, even past the 5 s retry
        // point, while the interstitial loads once.
        launch("""
                {"project": {"baseUrl": "http://127.0.0.1:8765"},
                 "applovin": {"video": "", "inter": "inter-unit", "banner": "banner-unit"}}""");
        assertFalse(GameBridge.hasRewardedVideoAd("shop"));
        idleMs(5000);
        assertEquals(0, count("AppLovinSdk", "loadAd REWARDED"));
        assertEquals(1, count("AppLovinSdk", "loadAd INTERSTITIAL"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void banner() throws Exception {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        GameBridge.showBannerAd();
        GameBridge.showBannerAd();
        idle();
        // The player view stays child 0, and the banner is added as child 1; showing twice still
        // leaves two children and logs one onBannerShow.
        View banner = content.getChildAt(1);
        assertEquals(2, content.getChildCount());
        assertTrue(banner instanceof MaxAdView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(content.getResources().getDisplayMetrics().widthPixels, lp.width);
        // At xhdpi, where the density is 2, 100 px is 50 dp; the tablet test below expects 180 px,
        // which is 90 dp.
        assertEquals(100, lp.height);
        assertEquals(Gravity.BOTTOM, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(1, count("UnityPlayer", "SDKCallbackManager onBannerShow"));
        assertEquals(1, count("Firebase", "Ad_Impression_Revenue adFormat=Banner"));
        banner.performClick();
        assertTrue(sent("onBannerClicked", ""));
        GameBridge.dismissBannerAd();
        idle();
        // Dismissing leaves the banner view attached but set to GONE.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(sent("onBannerClose", ""));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void tabletBanner() throws Exception {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        GameBridge.showBannerAd();
        idle();
        assertEquals(180, content.getChildAt(1).getLayoutParams().height);
    }

    @Test
    public void bannerAfterFailedLoad() throws Exception {
        AppLovinSdk.failLoads = true;
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        GameBridge.showBannerAd();
        idle();
        // After a failed load no banner view is attached, so only the player view remains and no
        // onBannerShow is sent.
        assertEquals(1, content.getChildCount());
        assertFalse(sent("onBannerShow", ""));
    }

    @Test
    public void showADDebug() throws Exception {
        launch();
        GameBridge.showADDebug();
        assertEquals(1, count("AppLovinSdk", "mediationDebugger opened"));
    }

    @Test
    public void adRevenue() throws Exception {
        AppLovinSdk.adRevenue = 0.006;
        launch();
        // Each interstitial is worth 0.006, so the running sum is 0.006, then 0.012, then 0.018.
        // The first sum crosses top50, the second crosses top40, and the third crosses both top30
        // and top20.
        BackendServer.thresholds = "{\"top50\":0.005,\"top40\":0.011,\"top30\":0.015,\"top20\":0.017,\"top10\":1}";
        GameBridge.init();
        // The thresholds arrive from the backend asynchronously after init, so the test polls
        // until the static field is set.
        assertTrue(await(() -> SDKApplication.thresholds != null));
        for (int i = 0; i < 4; i++) {
            // Before the fourth show the stored day window is rewritten, and the test then expects
            // Top50 to be crossed again.
            if (i == 3) {
                SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "onedaystart", 1);
                SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "onedayend", 2);
            }
            GameBridge.showInterstitialAd("x");
            idle();
        }
        assertEquals(4, count("Firebase", "Ad_Impression_Revenue adFormat=Interstitial adNetwork=AppLovin currency=USD value=0.006"));
        // substring(13, 18) takes the five-character level name from each AdLTV line; Total lines
        // are expected after the second and the fourth impressions.
        assertEquals("Top50 Top40 Total Top30 Top20 Top50 Total", logs("Firebase").stream().filter(m -> m.startsWith("AdLTV") || m.startsWith("Total"))
                .map(m -> m.startsWith("T") ? "Total" : m.substring(13, 18)).collect(Collectors.joining(" ")));
    }
}
