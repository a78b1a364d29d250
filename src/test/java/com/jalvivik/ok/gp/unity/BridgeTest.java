/*
 * Drives the Unity Bridge's static calls against OkSpin on a launched activity and checks the
 * "SpinEvents" messages the game receives. Each test shows the failure before a successful initSDK
 * ("app") and the success after it. tearDown resets OkSpin so the static init state does not carry
 * into the next test. The tests cover init, interactive and offer-wall opening, icon layout and
 * clicks, rewards and payout, and the prefs, toast and restart helpers.
 */
package com.jalvivik.ok.gp.unity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import cn.net.solvono.sharetracesdk.GameHost;
import com.jalvivik.ok.gp.OkSpin;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * This is the tail of a two-element JSON payload: the quoted error text followed by "]".
     * Taking substring(1, length-2) yields the bare Error{code=2, message=sdk not initialized}
     * used by the payout and reward events.
     */
    private static final String NOT_INIT = "\"Error{code=2, message=sdk not initialized}\"]";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch().get();
    }

    @After
    public void tearDown() {
        OkSpin.reset();
    }

    /**
     * Waits for each event in turn; every event is matched against all messages received so far,
     * so the order between events is not enforced.
     */
    private static void expect(String... events) throws Exception {
        for (String e : events) {
            assertTrue(e, GameHost.await(() -> GameHost.messages().contains("SpinEvents " + e)));
        }
    }

    @Test
    public void initSdkTellsTheGame() throws Exception {
        // An empty app id fails with code 1 and leaves the SDK uninitialised.
        Bridge.initSDK("");
        expect("onInitFailed Error{code=1, message=app id is empty}");
        Bridge.initSDK("app");
        expect("onInitSuccess ");
        // Reads OkSpin's private static listener by reflection so the test can act as the SDK
        // calling back; the two arguments reach the game as a JSON array.
        Field f = OkSpin.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((OkSpin.SpinListener) f.get(null)).onUserInteraction("p", "hi");
        expect("onUserInteraction [\"p\",\"hi\"]");
    }

    @Test
    public void interactiveAndOfferWall() throws Exception {
        Bridge.initSDK("");
        assertFalse(Bridge.isInit() || Bridge.isInteractiveReady("p") || Bridge.isOfferWallReady("w"));
        Bridge.openInteractive("p");
        Bridge.openOfferWall("w");
        // Opening anything before init fails with code 2, and both the placement and the error are
        // passed as a JSON array.
        expect("onInteractiveOpenFailed [\"p\"," + NOT_INIT, "onOfferWallOpenFailed [\"w\"," + NOT_INIT);
        Bridge.initSDK("app");
        expect("onInitSuccess ");
        assertTrue(Bridge.isInit() && Bridge.isInteractiveReady("p") && Bridge.isOfferWallReady("w"));
        Bridge.openInteractive("p");
        Bridge.openOfferWall("w");
        // After init, each open is followed by its close, for both the interactive and the offer
        // wall.
        expect("onInteractiveOpen p", "onInteractiveClose p", "onOfferWallOpen w", "onOfferWallClose w");
    }

    @Test
    public void icons() throws Exception {
        Bridge.initSDK("");
        Bridge.loadIcon("i");
        expect("onIconLoadFailed [\"i\"," + NOT_INIT);
        Bridge.initSDK("app");
        Bridge.showIcon("i", 40, 30, 5, 7);
        // Showing an icon before it is loaded fails with code 3.
        expect("onIconShowFailed [\"i\",\"Error{code=3, message=icon not ready}\"]");
        Bridge.loadIcon("i");
        expect("onIconLoadSuccess i");
        // A successful load adds a transparent, full-screen container as the last child of the
        // activity's content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) box.getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.getLayoutParams().height);
        // The arguments are width, height, x and y, so the icon gets 40x30 at (5, 7).
        Bridge.showIcon("i", 40, 30, 5, 7);
        GameHost.idle();
        View icon = box.getChildAt(0);
        assertEquals(40, icon.getLayoutParams().width);
        assertEquals(30, icon.getLayoutParams().height);
        assertEquals(5f, icon.getX(), 0);
        assertEquals(7f, icon.getY(), 0);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        expect("onIconClick i");
        Bridge.hideIcon("i");
        GameHost.idle();
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void payoutAndQueryReward() throws Exception {
        Bridge.initSDK("");
        Bridge.payout();
        Bridge.queryReward();
        expect("onPayoutError " + NOT_INIT.substring(1, NOT_INIT.length() - 2),
                "onGetRewardsError " + NOT_INIT.substring(1, NOT_INIT.length() - 2));
        Bridge.initSDK("app");
        // Rewards accumulate (3 + 4 = 7); payout reports the 7 and empties the balance, so the
        // next query and payout both report 0.
        OkSpin.earn(3);
        OkSpin.earn(4);
        Bridge.queryReward();
        expect("onGetRewards {\"amount\":7}");
        Bridge.payout();
        expect("onPayout 7");
        Bridge.queryReward();
        Bridge.payout();
        expect("onGetRewards {\"amount\":0}", "onPayout 0");
    }

    @Test
    public void userIdAndForeground() {
        Bridge.setUserId("u1");
        Bridge.setForegroundEnable(true);
        assertEquals("u1", Bridge.getUserId());
        assertTrue(Bridge.isForegroundEnable());
    }

    @Test
    public void prefsToastAndRestart() {
        Bridge.putString("k", "v");
        assertEquals("v", Bridge.getString("k"));
        Bridge.clear();
        assertEquals("", Bridge.getString("k"));
        Bridge.toast("hi");
        GameHost.idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // restart finishes the activity and kills the app's own process, which ShadowProcess
        // records.
        Bridge.restart();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
