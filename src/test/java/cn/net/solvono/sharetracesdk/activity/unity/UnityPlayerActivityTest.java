/*
 * Checks that UnityPlayerActivity puts the player view first in its content and starts the
 * AppLovin and Facebook SDKs. A second instance created while the first is live finishes at once.
 * Input, intents, focus, memory and lifecycle calls are passed on to the player, and after init
 * each resume checks subscriptions again.
 */
package cn.net.solvono.sharetracesdk.activity.unity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.net.solvono.sharetracesdk.GameBridge;
import cn.net.solvono.sharetracesdk.SDKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static cn.net.solvono.sharetracesdk.GameHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Counts the subsAvailable messages the game has got so far, one for each subscription check.
     */
    private static long subsChecks() {
        return messages().stream().filter(m -> m.startsWith("SDKCallbackManager subsAvailable ")).count();
    }

    @Test
    public void hostsPlayerStartsSdksAndForwardsEvents() throws Exception {
        ActivityController<UnityPlayerActivity> c = launch();
        UnityPlayerActivity a = c.get();
        assertSame(a.mUnityPlayer, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("UNITY", SDKApplication.ENGINE);
        assertTrue(await(() -> logs("AppLovinSdk").contains("initialized")));
        assertTrue(logs("Facebook").contains("autoInit true"));
        // A second activity created while the first is live is already finishing.
        assertTrue(Robolectric.buildActivity(UnityPlayerActivity.class).create().get().isFinishing());
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        c.newIntent(new Intent()).windowFocusChanged(false);
        // Level 15 is TRIM_MEMORY_RUNNING_CRITICAL, which the player is expected to log as
        // lowMemory.
        a.onTrimMemory(15);
        GameBridge.init();
        // init brings one check, and each pause and resume after it brings one more, so the counts
        // go 1, 2, 3.
        assertTrue(await(() -> subsChecks() == 1));
        c.pause().resume();
        assertTrue(await(() -> subsChecks() == 2));
        assertTrue(logs("UnityPlayer").containsAll(List.of("player input MotionEvent", "player input KeyEvent",
                "player newIntent", "player windowFocusChanged false", "player lowMemory", "player pause", "player resume")));
        c.pause().resume();
        assertTrue(await(() -> subsChecks() == 3));
    }
}
