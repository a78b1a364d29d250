package com.jalvivik.ok.gp.code;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.net.solvono.sharetracesdk.SDKApplication;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves files handed in by web pages under the app's files dir.
 */
public final class FileSaver {

    public interface Callback {
        /**
         * Called on the main thread with the saved absolute paths, or null when an item failed.
         */
        void onResult(JSONArray files);
    }

    private FileSaver() {
    }

    /**
     * Writes each {"name", "content"} item off the main thread. A name must lead to a file
     * inside the files dir.
     */
    public static void save(final JSONArray files, final Callback callback) {
        // The current activity is preferred and the application is used when there is none; only
        // getFilesDir is read from it.
        final Context context = UnityPlayer.currentActivity != null
                ? UnityPlayer.currentActivity : SDKApplication.application;
        new Thread(() -> {
            final JSONArray paths = write(context, files);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(paths));
        }).start();
    }

    private static JSONArray write(Context context, JSONArray files) {
        try {
            // Canonical paths on both sides let the prefix check see through ".." and symbolic
            // links.
            File dir = context.getFilesDir().getCanonicalFile();
            JSONArray paths = new JSONArray();
            for (int i = 0; i < files.length(); i++) {
                JSONObject item = files.getJSONObject(i);
                File file = new File(dir, item.getString("name")).getCanonicalFile();
                // The added separator stops a sibling such as files2 from passing; a name
                // resolving to the dir itself also fails.
                if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
                    // One bad name fails the whole batch, and files already written stay on disk.
                    return null;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // An item without content writes an empty file, while a missing name throws
                    // and fails the batch.
                    out.write(item.optString("content").getBytes(StandardCharsets.UTF_8));
                }
                paths.put(file.getAbsolutePath());
            }
            return paths;
        } catch (Exception e) {
            return null;
        }
    }
}
