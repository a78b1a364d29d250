package cn.net.solvono.sharetracesdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) creates SDKApplication from the manifest and launches
 * UnityPlayerActivity, the game's script calls GameBridge.init(), and every message that reaches the
 * game through UnitySendMessage is printed. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        GameHost.launch();
        GameBridge.init();
        // The wait result is ignored; whatever arrived is printed.
        GameHost.await(() -> GameHost.messages().stream().anyMatch(m -> m.contains(" onStuffTurnChanged "))
                && GameHost.messages().stream().anyMatch(m -> m.contains(" okSpinInfo ")));
        // Messages can still arrive after both conditions hold, so the run waits briefly and idles
        // once more.
        Thread.sleep(500);
        GameHost.idle();
        for (String message : GameHost.messages()) {
            System.out.println("to game: " + message);
        }
    }
}
