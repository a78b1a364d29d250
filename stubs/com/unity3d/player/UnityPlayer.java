/*
 * Stand-in for the Unity engine's player view (the engine can't be had here). It is an empty
 * FrameLayout; every call the host makes on it, and every message sent to the game through
 * UnitySendMessage, is written to the log under the tag "UnityPlayer" so runs and tests can read
 * what reached the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /**
     * The listener is ignored, so neither lifecycle callback ever fires here, unlike Unity, which
     * calls them on unload and quit.
     */
    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Logged as "gameObject method message", the game object and method being single words.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }

    private void event(String name) {
        Log.d(TAG, "player " + name);
    }

    public boolean injectEvent(InputEvent event) {
        event("input " + event.getClass().getSimpleName());
        return true;
    }

    public void configurationChanged(Configuration configuration) {
        event("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        event("windowFocusChanged " + hasFocus);
    }

    public void newIntent(Intent intent) {
        event("newIntent");
    }

    public void lowMemory() {
        event("lowMemory");
    }

    public void pause() {
        event("pause");
    }

    public void resume() {
        event("resume");
    }

    public void destroy() {
        event("destroy");
        currentActivity = null;
    }
}
