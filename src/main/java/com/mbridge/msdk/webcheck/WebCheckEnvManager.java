package com.mbridge.msdk.webcheck;

import android.content.Context;

import com.mbridge.msdk.foundation.same.storage.StorageDirManager;

/**
 * Keeps the web check environment script on disk. Written without anonymous classes, since the
 * saving task is the separate class WebCheckEnvManager$2.
 */
public class WebCheckEnvManager {
    private static final String TAG = "WebCheckEnvManager";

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
        new Thread(new WebCheckEnvManager$2(this, content)).start();
    }
}
