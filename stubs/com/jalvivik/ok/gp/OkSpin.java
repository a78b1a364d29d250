/*
 * Stand-in for the OkSpin interactive ad SDK, which can't be had here. Init fails on an empty
 * app id; once inited, the interactive page and the offer wall open and close at once, icons
 * load and show as a plain coloured view. It keeps a balance of points: earn (a test hook,
 * standing for what the user earns in the interactive page, which can't happen here) adds to it,
 * queryRewards reports it and payout pays it out and sets it back to zero. Every callback is
 * delivered on the main looper.
 */
package com.jalvivik.ok.gp;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.jalvivik.ok.gp.model.SpinReward;
import com.jalvivik.ok.gp.utils.DebugFlags;
import com.jalvivik.ok.gp.utils.Error;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OkSpin {

    public interface SpinListener {
        void onUserInteraction(String placementId, String message);

        void onInitSuccess();

        void onInitFailed(Error error);

        void onInteractiveOpen(String placementId);

        void onInteractiveClose(String placementId);

        void onOfferWallOpen(String placementId);

        void onOfferWallClose(String placementId);

        void onInteractiveOpenFailed(String placementId, Error error);

        void onOfferWallOpenFailed(String placementId, Error error);

        void onIconReady(String placementId);

        void onIconLoadFailed(String placementId, Error error);

        void onIconShowFailed(String placementId, Error error);

        void onIconClick(String placementId);
    }

    public interface PayoutCallback {
        void onPayoutError(Error error);

        void onPayout(int points);
    }

    public interface QueryRewardsCallback {
        void onGetRewardsError(Error error);

        void onGetRewards(SpinReward spinReward);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Loaded icons by placement; the view is made on first show. */
    private static final Map<String, View> icons = Collections.synchronizedMap(new HashMap<>());
    private static SpinListener listener;
    private static volatile boolean inited;
    private static boolean foregroundEnable;
    private static String userId;
    private static int balance;

    private OkSpin() {
    }

    private static Error notInited() {
        return new Error(2, "sdk not initialized");
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static void initSDK(final String appId) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onInitFailed(new Error(1, "app id is empty"));
            } else {
                inited = true;
                listener.onInitSuccess();
            }
        });
    }

    public static boolean isInit() {
        return inited;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isInteractiveReady(String placementId) {
        return inited;
    }

    public static boolean isOfferWallReady(String placementId) {
        return inited;
    }

    public static void openInteractive(final String placementId) {
        MAIN.post(() -> {
            if (inited) {
                listener.onInteractiveOpen(placementId);
                listener.onInteractiveClose(placementId);
            } else {
                listener.onInteractiveOpenFailed(placementId, notInited());
            }
        });
    }

    public static void openOfferWall(final String placementId) {
        MAIN.post(() -> {
            if (inited) {
                listener.onOfferWallOpen(placementId);
                listener.onOfferWallClose(placementId);
            } else {
                listener.onOfferWallOpenFailed(placementId, notInited());
            }
        });
    }

    public static void loadIcon(final String placementId) {
        MAIN.post(() -> {
            if (inited) {
                if (!icons.containsKey(placementId)) {
                    icons.put(placementId, null);
                }
                listener.onIconReady(placementId);
            } else {
                listener.onIconLoadFailed(placementId, notInited());
            }
        });
    }

    public static boolean isIconReady(String placementId) {
        return icons.containsKey(placementId);
    }

    /**
     * Returns the placement's icon view (the same one each time), or null with onIconShowFailed
     * when the icon is not loaded. Must be called on the main thread.
     */
    public static View showIcon(final String placementId) {
        if (!icons.containsKey(placementId)) {
            MAIN.post(() -> listener.onIconShowFailed(placementId, new Error(3, "icon not ready")));
            return null;
        }
        View view = icons.get(placementId);
        if (view == null) {
            view = new View(UnityPlayer.currentActivity);
            view.setBackgroundColor(Color.rgb(255, 152, 0));
            view.setOnClickListener(v -> listener.onIconClick(placementId));
            icons.put(placementId, view);
        }
        return view;
    }

    public static void setForegroundEnable(boolean enable) {
        foregroundEnable = enable;
    }

    public static boolean isForegroundEnable() {
        return foregroundEnable;
    }

    /** Test hook: the user earns these points in the interactive page. */
    public static void earn(int points) {
        balance += points;
    }

    /**
     * Pays out the points earned and sets the balance back to zero.
     */
    public static void payout(final PayoutCallback callback) {
        MAIN.post(() -> {
            if (inited) {
                int points = balance;
                balance = 0;
                callback.onPayout(points);
            } else {
                callback.onPayoutError(notInited());
            }
        });
    }

    public static void queryRewards(final QueryRewardsCallback callback) {
        MAIN.post(() -> {
            if (inited) {
                callback.onGetRewards(new SpinReward(balance));
            } else {
                callback.onGetRewardsError(notInited());
            }
        });
    }

    public static void debug(boolean enable) {
        DebugFlags.Singleton.setEnabled(enable);
    }

    /** Test hook: forgets the listener, init, icons, user id, settings and balance. */
    public static void reset() {
        icons.clear();
        listener = null;
        inited = false;
        foregroundEnable = false;
        userId = null;
        balance = 0;
    }
}
