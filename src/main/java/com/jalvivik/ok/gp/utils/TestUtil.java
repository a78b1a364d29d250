package com.jalvivik.ok.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Helpers the game's test screens call through Bridge.
 */
public final class TestUtil {
    private static final String PREFS_NAME = "okspin_test";

    private TestUtil() {
    }

    /**
     * Finishes the game's activity and ends the process.
     */
    public static void exitApp() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.finish();
        }
        // The process is killed even with no activity; finish may not run its callbacks before the
        // process ends.
        Process.killProcess(Process.myPid());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background: getString sees the value at once, but exitApp right
        // after may lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the stored value, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void clear(Context context) {
        // This is asynchronous like putString; reads after it already return "".
        prefs(context).edit().clear().apply();
    }

    /**
     * Shows a short toast; posted to the main thread since the game calls from its own thread.
     */
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
