package cn.net.solvono.sharetracesdk;

import android.os.Looper;

import app.ads.BannerAd;
import app.ads.RewardedAd;
import app.plugin.core.kit.ads.InterstitialAd;

import backend.BackendServer;

import cn.net.solvono.sharetracesdk.activity.unity.UnityPlayerActivity;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;

import com.android.billingclient.api.BillingClient;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's and the game's part in the tests: gives each test a fresh plug-in (the process-wide
 * singletons renewed, as in a new process), starts the backend stand-in, launches the activity and
 * reads what reached the game through UnitySendMessage.
 */
public final class GameHost {
    public static final int BACKEND_PORT = 8765;

    private GameHost() {
    }

    public static ActivityController<UnityPlayerActivity> launch() throws Exception {
        return launch(null);
    }

    /**
     * Launches the activity with this configuration.json in place of the shipped one, for the
     * activity and the shared ConfigurationModel (the application started with the shipped one).
     */
    public static ActivityController<UnityPlayerActivity> launch(String configuration) throws Exception {
        // Singletons left by an earlier test in the same process would keep its state; each is
        // reset before the activity starts.
        renew("cn.net.solvono.sharetracesdk.CoreSDK", "instance", null);
        renew("cn.net.solvono.sharetracesdk.order.ShareTracePayManager", "instance", null);
        renew("app.analytics.AnalyticsReporter", "instance", null);
        renew("app.analytics.GaEventTracker", "instance", null);
        renew(RewardedAd.class.getName(), "instance", RewardedAd.class);
        renew(BannerAd.class.getName(), "instance", BannerAd.class);
        renew(InterstitialAd.class.getName(), "instance", InterstitialAd.class);
        renew(TaichiTool.class.getName(), "INSTANCE", TaichiTool.class);
        // A new empty map drops the rewarded ad objects an earlier test created.
        renew("com.applovin.mediation.ads.MaxRewardedAd", "ads", HashMap.class);
        // Without these resets the plug-in would treat the game as already initialised and keep
        // the previous activity.
        GameBridge.gameInit = false;
        UnityPlayer.currentActivity = null;
        BillingClient.reset();
        // The reset clears the recorded requests, so BackendServer.requests() holds only this
        // launch's requests.
        BackendServer.reset();
        BackendServer.start(BACKEND_PORT);
        if (configuration != null) {
            configure(configuration);
            // The application loaded the shipped file at start, so the shared model is reloaded to
            // read the new one.
            ConfigurationModel.load(RuntimeEnvironment.getApplication());
        }
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs the startup work the activity posted before the test inspects anything.
        idle();
        return controller;
    }

    /** Puts this configuration.json in place of the shipped one for the rest of the test. */
    public static void configure(String configuration) throws Exception {
        File zip = File.createTempFile("configuration", ".zip");
        // Each call writes a new temp zip; it is removed when the JVM exits.
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/configuration.json"));
            out.write(configuration.getBytes(StandardCharsets.UTF_8));
        }
        // Asset lookups then find the file under assets/configuration.json.
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(zip.getPath());
    }

    /** Sets a static field, final or not, to null or to a new instance of the given class. */
    static void renew(String owner, String name, Class<?> newInstanceOf) throws Exception {
        Field field = Class.forName(owner).getDeclaredField(name);
        Object value = null;
        if (newInstanceOf != null) {
            // The singletons' constructors may be private.
            Constructor<?> constructor = newInstanceOf.getDeclaredConstructor();
            constructor.setAccessible(true);
            value = constructor.newInstance();
        }
        // Field.set rejects static final fields, so the value is written through sun.misc.Unsafe
        // at the field's static base and offset.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit, since backend replies come from other threads that the looper idle
        // does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The short sleep lets those threads progress between checks of the condition.
            Thread.sleep(10);
        }
    }

    /** The messages of one tag's log, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Every message that reached the game, as "gameObject method message". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only INFO entries under this tag are messages to the game; the player's other log
            // lines are left out.
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** Whether the game's SDKCallbackManager object got this method with this message. */
    public static boolean sent(String method, String message) {
        // Exact match on the whole message, including an empty one.
        return messages().contains("SDKCallbackManager " + method + " " + message);
    }

    /** Waits until the game's SDKCallbackManager object got this method, with any message. */
    public static boolean awaitSent(String method) throws InterruptedException {
        return await(() -> messages().stream().anyMatch(m -> m.startsWith("SDKCallbackManager " + method + " ")));
    }
}
