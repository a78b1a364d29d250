/*
 * Checks that callbackToGame delivers to the host according to SDKApplication.ENGINE: the message
 * is recorded when the engine is unset or Unity, and not when it is Cocos.
 */
package cn.net.solvono.sharetracesdk.bridge;

import cn.net.solvono.sharetracesdk.SDKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.net.solvono.sharetracesdk.GameHost.sent;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SDKCallbackManagerTest {
    @Test
    public void routesByEngine() {
        SDKCallbackManager.getInstance().callbackToGame("unset", "1");
        SDKApplication.ENGINE = "UNITY";
        SDKCallbackManager.getInstance().callbackToGame("unity", "2");
        SDKApplication.ENGINE = "COCOS";
        SDKCallbackManager.getInstance().callbackToGame("cocos", "3");
        // Puts the static engine setting back to null before asserting; the asserts only read what
        // GameHost recorded during the three calls above.
        SDKApplication.ENGINE = null;
        assertTrue(sent("unset", "1"));
        assertTrue(sent("unity", "2"));
        assertFalse(sent("cocos", "3"));
    }
}
