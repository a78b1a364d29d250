package com.mbridge.msdk.webcheck;

import android.content.Context;

import com.mbridge.msdk.foundation.same.storage.StorageDirManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the web check environment script on disk.
 */
public class WebCheckEnvManager {
    private static final String TAG = "WebCheckEnvManager";
    /** One background thread, so saves finish in the order they were asked for. */
    private static final ExecutorService SAVER = Executors.newSingleThreadExecutor();

    public WebCheckEnvManager(Context context) {
        StorageDirManager.init(context);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Saves the script off the main thread, replacing any saved before.
     */
    public void saveEnvJs(String content) {
        SAVER.execute(new WebCheckEnvManager$2(this, content));
    }
}
