/*
 * Exposes the OkSpin SDK to a Unity game through static methods and sends SDK results back as
 * Unity messages. initSDK registers one listener that turns each OkSpin callback into a
 * UnitySendMessage call to the "SpinEvents" object, using the event-name constants below as method
 * names. Failures with a placement are sent as a JSON array string of placement id and error text.
 * Icon display goes through IconManager, whose overlay container is created when an icon becomes
 * ready. The preference, toast and restart helpers pass UnityPlayer.currentActivity to TestUtil.
 */
package com.jalvivik.ok.gp.unity;

import android.text.TextUtils;

import com.jalvivik.ok.gp.OkSpin;
import com.jalvivik.ok.gp.model.SpinReward;
import com.jalvivik.ok.gp.utils.Error;
import com.jalvivik.ok.gp.utils.TestUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Bridge {
    /**
     * Each event constant is the method name given to UnitySendMessage, so it has to match a
     * method on the receiving SpinEvents object for the message to arrive.
     */
    private static final String EVENT_SDK_INIT_SUCCESS = "onInitSuccess";
    private static final String EVENT_SDK_INIT_FAILED = "onInitFailed";

    private static final String EVENT_PAYOUT_SUCCESS = "onPayout";
    private static final String EVENT_PAYOUT_ERROR = "onPayoutError";
    private static final String EVENT_QUERY_REWARD_SUCCESS = "onGetRewards";
    private static final String EVENT_QUERY_REWARD_ERROR = "onGetRewardsError";

    private static final String EVENT_INTERACTIVE_OPEN = "onInteractiveOpen";
    private static final String EVENT_INTERACTIVE_CLOSE = "onInteractiveClose";

    private static final String EVENT_OFFER_WALL_OPEN = "onOfferWallOpen";
    private static final String EVENT_OFFER_WALL_CLOSE = "onOfferWallClose";

    private static final String EVENT_INTERACTIVE_OPEN_FAILED = "onInteractiveOpenFailed";
    private static final String EVENT_OFFER_WALL_OPEN_FAILED = "onOfferWallOpenFailed";


    private static final String EVENT_ICON_LOAD_SUCCESS = "onIconLoadSuccess";
    private static final String EVENT_ICON_LOAD_FAILED = "onIconLoadFailed";
    private static final String EVENT_ICON_SHOW_FAILED = "onIconShowFailed";
    private static final String EVENT_ICON_CLICK = "onIconClick";
    private static final String EVENT_USER_INTERACTION = "onUserInteraction";

    /**
     * The listener is set before OkSpin.initSDK so that the init success or failure callback has
     * somewhere to go.
     */
    public static void initSDK(String appId) {
        OkSpin.setListener(new OkSpin.SpinListener() {
            @Override
            public void onUserInteraction(String placementId, String message) {
                // The payload is a two-item JSON array, for example placement "p1" and message
                // "hi" become ["p1","hi"].
                List<String> list = new ArrayList<>(2);
                list.add(placementId);
                list.add(message);
                sendUnityEvent(EVENT_USER_INTERACTION, toJsonArray(list));
            }

            @Override
            public void onInitSuccess() {
                sendUnityEvent(EVENT_SDK_INIT_SUCCESS, null);
            }

            @Override
            public void onInitFailed(Error error) {
                sendUnityEvent(EVENT_SDK_INIT_FAILED, error.toString());
            }

            @Override
            public void onInteractiveOpen(String placementId) {
                sendUnityEvent(EVENT_INTERACTIVE_OPEN, placementId);
            }

            @Override
            public void onInteractiveClose(String placementId) {
                sendUnityEvent(EVENT_INTERACTIVE_CLOSE, placementId);
            }

            @Override
            public void onOfferWallOpen(String placementId) {
                sendUnityEvent(EVENT_OFFER_WALL_OPEN, placementId);
            }

            @Override
            public void onOfferWallClose(String placementId) {
                sendUnityEvent(EVENT_OFFER_WALL_CLOSE, placementId);
            }

            @Override
            public void onInteractiveOpenFailed(String placementId, Error error) {
                sendUnityEvent(EVENT_INTERACTIVE_OPEN_FAILED, getJsonString(placementId, error));
            }

            @Override
            public void onOfferWallOpenFailed(String placementId, Error error) {
                sendUnityEvent(EVENT_OFFER_WALL_OPEN_FAILED, getJsonString(placementId, error));
            }

            @Override
            public void onIconReady(String placementId) {
                // The container is requested before the load event goes out. Unity can only call
                // showIcon after it receives this event, and both calls post to the same
                // main-thread handler in order, so the container exists by the time showIcon's
                // runnable adds a view to it.
                IconManager.getInstance().createContainer();
                sendUnityEvent(EVENT_ICON_LOAD_SUCCESS, placementId);
            }

            @Override
            public void onIconLoadFailed(String placementId, Error error) {
                sendUnityEvent(EVENT_ICON_LOAD_FAILED, getJsonString(placementId, error));
            }

            @Override
            public void onIconShowFailed(String placementId, Error error) {
                sendUnityEvent(EVENT_ICON_SHOW_FAILED, getJsonString(placementId, error));
            }

            @Override
            public void onIconClick(String placementId) {
                sendUnityEvent(EVENT_ICON_CLICK, placementId);
            }
        });
        OkSpin.initSDK(appId);
    }

    public static void setUserId(String userId) {
        OkSpin.setUserId(userId);
    }

    public static boolean isInteractiveReady(String placementId) {
        return OkSpin.isInteractiveReady(placementId);
    }

    public static boolean isOfferWallReady(String placementId) {
        return OkSpin.isOfferWallReady(placementId);
    }

    public static boolean isInit() {
        return OkSpin.isInit();
    }

    public static boolean isIconReady(String placementId) {
        return OkSpin.isIconReady(placementId);
    }

    public static void openInteractive(String placementId) {
        OkSpin.openInteractive(placementId);
    }

    public static void openOfferWall(String placementId) {
        OkSpin.openOfferWall(placementId);
    }

    public static void loadIcon(String placementId) {
        OkSpin.loadIcon(placementId);
    }

    /**
     * 在游戏画面上方的容器中展示图标
     */
    public static void showIcon(String placementId, float width, float height,
                                float x, float y) {
        // Width and height are cut to whole pixels in IconManager, and x and y are applied as view
        // positions.
        IconManager.getInstance().showIcon(placementId, width, height, x, y);
    }

    public static void setForegroundEnable(boolean enable) {
        OkSpin.setForegroundEnable(enable);
    }

    public static boolean isForegroundEnable() {
        return OkSpin.isForegroundEnable();
    }


    /**
     * 兑换点数
     */
    public static void payout() {
        // On success the payout amount is sent as decimal text, for example 25 becomes "25". On
        // error the payload is the error's toString text.
        OkSpin.payout(new OkSpin.PayoutCallback() {
            @Override
            public void onPayoutError(Error error) {
                sendUnityEvent(EVENT_PAYOUT_ERROR, error.toString());
            }

            @Override
            public void onPayout(int i) {
                sendUnityEvent(EVENT_PAYOUT_SUCCESS, String.valueOf(i));
            }
        });
    }

    /**
     * 查询点数
     */
    public static void queryReward() {
        OkSpin.queryRewards(new OkSpin.QueryRewardsCallback() {
            @Override
            public void onGetRewardsError(Error error) {
                sendUnityEvent(EVENT_QUERY_REWARD_ERROR, error.toString());
            }

            @Override
            public void onGetRewards(SpinReward spinReward) {
                // The payload is whatever SpinReward.toString produces, so the receiver must parse
                // that format.
                sendUnityEvent(EVENT_QUERY_REWARD_SUCCESS, spinReward.toString());
            }
        });
    }

    public static String getUserId() {
        return OkSpin.getUserId();
    }


    public static void restart() {
        TestUtil.exitApp();
    }

    /**
     * The preference helpers use UnityPlayer.currentActivity as their context, so they need a
     * current Unity activity.
     */
    public static void putString(String prefName, String str) {
        TestUtil.putString(UnityPlayer.currentActivity, prefName, str);
    }

    public static void clear() {
        TestUtil.clear(UnityPlayer.currentActivity);
    }

    public static void debug(boolean enable) {
        OkSpin.debug(enable);
    }

    public static void toast(String text) {
        TestUtil.showToast(UnityPlayer.currentActivity, text);
    }

    public static void hideIcon(String placementId) {
        IconManager.getInstance().hideIcon(placementId);
    }

    public static String getString(String prefName) {
        return TestUtil.getString(UnityPlayer.currentActivity, prefName);
    }

    /**
     * A null error becomes an empty message, so placement "p1" with no error gives ["p1",""].
     */
    public static String getJsonString(String placementId, Error error) {
        String message = error == null ? "" : error.toString();
        List<String> list = new ArrayList<>(2);
        list.add(placementId);
        list.add(message);
        return toJsonArray(list);
    }

    /**
     * A null or empty list returns "", which sendUnityEvent sends as an empty message. Otherwise
     * each string becomes one array element in order, for example a and b give ["a","b"].
     */
    public static String toJsonArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (String str : list) {
            array.put(str);
        }
        return array.toString();
    }

    /**
     * A null message becomes "". Any exception from the send is printed and swallowed, so a failed
     * send does not propagate into the SDK callback that triggered it.
     */
    static void sendUnityEvent(String event, String message) {
        try {
            UnityPlayer.UnitySendMessage("SpinEvents", event, TextUtils.isEmpty(message) ? "" : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
