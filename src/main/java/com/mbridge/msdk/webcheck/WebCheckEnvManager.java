/*
 * Writes the web check environment script to web_check_env_js_file.txt in the MBRIDGE_OTHER
 * storage directory. The constructor initialises StorageDirManager, which getDirPath needs, and
 * saveEnvJs hands each save as a SaveEnvJsTask to one shared background executor. Failures are
 * only logged under the class tag.
 */
package com.mbridge.msdk.webcheck;

import android.content.Context;

import com.mbridge.msdk.foundation.same.storage.StorageDirType;
import com.mbridge.msdk.foundation.same.storage.StorageDirManager;
import com.mbridge.msdk.foundation.tools.FileTool;
import com.mbridge.msdk.foundation.tools.LogTool;

import java.io.File;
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
        // Must run before any save, since getDirPath reads the context that init sets.
        StorageDirManager.init(context);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Saves the script off the main thread, replacing any saved before.
     */
    public void saveEnvJs(String content) {
        // The task carries the content, so later saves never change what an earlier queued task
        // writes.
        SAVER.execute(new SaveEnvJsTask(this, content));
    }

    static final class SaveEnvJsTask implements Runnable {
        final WebCheckEnvManager manager;
        final String content;

        SaveEnvJsTask(WebCheckEnvManager manager, String content)
        {
            this.manager = manager;
            this.content = content;
        }

        @Override
        public final void run()
        {
            try
            {
                // Also creates the directory when it is missing.
                String web_check_env_js_file_path = StorageDirManager.getDirPath(StorageDirType.MBRIDGE_OTHER);
                File file = new File(web_check_env_js_file_path, "web_check_env_js_file.txt");
                if (file.exists())
                {
                    file.delete();
                }
                // The bytes come from the platform's default charset.
                FileTool.writeBytes(content.getBytes(), file);
            }
            catch (Exception exception)
            {
                // Every exception stops here after logging its message, so saveEnvJs callers never
                // learn of a failure.
                LogTool.log(WebCheckEnvManager.getTag(), exception.getMessage());
            }
        }
    }
}
